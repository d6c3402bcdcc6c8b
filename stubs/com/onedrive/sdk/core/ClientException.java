package com.onedrive.sdk.core;

/**
 * Stand-in for the OneDrive SDK's ClientException (com.onedrive.sdk is not served): a failed call.
 * The message starts with the service's error code, e.g. "itemNotFound: ...".
 */
public class ClientException extends RuntimeException {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
