package com.onedrive.sdk.http;

/**
 * Stand-in for the OneDrive SDK's HttpMethod (com.onedrive.sdk is not served).
 */
public enum HttpMethod {
    GET,
    POST,
    PATCH,
    DELETE,
    PUT
}
