package com.cyvelia.explorerfile.filemanager.exception;

/**
 * A file operation failed; wraps the cause that a file system gave.
 */
public class FileException extends Exception {

    public FileException() {
        super();
    }

    public FileException(String message) {
        super(message);
    }

    public FileException(Throwable cause) {
        super(cause);
    }
}
