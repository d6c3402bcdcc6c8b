package com.cyvelia.explorerfile.filemanager.exception;

/**
 * The user cancelled the operation. Not a FileException: callers tell the two apart.
 */
public class CancelledException extends Exception {

    public CancelledException() {
        super();
    }

    public CancelledException(Throwable cause) {
        super(cause);
    }
}
