package com.cyvelia.explorerfile.filemanager.exception;

/**
 * The server says that no file stands at the path.
 */
public class NoSuchFileException extends FileException {

    public NoSuchFileException(Throwable cause) {
        super(cause);
    }
}
