package com.onedrive.sdk.http;

import java.net.URL;

/**
 * Stand-in for the OneDrive SDK's IHttpRequest (com.onedrive.sdk is not served): what the HTTP
 * provider answers.
 */
public interface IHttpRequest {
    URL getRequestUrl();

    HttpMethod getHttpMethod();
}
