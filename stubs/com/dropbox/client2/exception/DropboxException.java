package com.dropbox.client2.exception;

/**
 * Stand-in for the Dropbox v1 SDK's base exception: any failed call on the account.
 */
public class DropboxException extends Exception {
    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(Throwable cause) {
        super(cause);
    }
}
