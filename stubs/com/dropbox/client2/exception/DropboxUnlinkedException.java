package com.dropbox.client2.exception;

/**
 * Stand-in for the Dropbox v1 SDK's exception for a call made by a session that holds no token.
 */
public class DropboxUnlinkedException extends DropboxException {
    public DropboxUnlinkedException() {
        super("session is not linked to an account");
    }
}
