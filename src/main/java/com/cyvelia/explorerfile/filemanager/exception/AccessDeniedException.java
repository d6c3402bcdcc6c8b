package com.cyvelia.explorerfile.filemanager.exception;

/**
 * The file exists but may not be read or written.
 */
public class AccessDeniedException extends FileException {

    public AccessDeniedException() {
        super();
    }

    public AccessDeniedException(Throwable cause) {
        super(cause);
    }
}
