package com.onedrive.sdk.http;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) HTTP method of a request.
 */
public enum HttpMethod {
    GET
}
