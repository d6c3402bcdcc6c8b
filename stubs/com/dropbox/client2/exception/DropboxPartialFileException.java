package com.dropbox.client2.exception;

/**
 * Stand-in for the Dropbox v1 SDK's exception for a transfer that stopped part way, e.g. an
 * aborted upload.
 */
public class DropboxPartialFileException extends DropboxException {
    public final long bytesTransferred;

    public DropboxPartialFileException(long bytesTransferred) {
        super("transfer stopped after " + bytesTransferred + " bytes");
        this.bytesTransferred = bytesTransferred;
    }
}
