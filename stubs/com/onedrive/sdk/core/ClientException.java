package com.onedrive.sdk.core;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) error of a call to the drive.
 */
public class ClientException extends RuntimeException {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
