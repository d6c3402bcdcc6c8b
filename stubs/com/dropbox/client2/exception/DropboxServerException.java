package com.dropbox.client2.exception;

/**
 * Stand-in for the Dropbox v1 SDK's server error: error holds the HTTP status the real service
 * would answer with (304 not modified, 403 exists, 404 not found, 406 too many entries, 409 conflict).
 */
public class DropboxServerException extends DropboxException {
    public final int error;

    public DropboxServerException(int error, String message) {
        super(error + " " + message);
        this.error = error;
    }
}
