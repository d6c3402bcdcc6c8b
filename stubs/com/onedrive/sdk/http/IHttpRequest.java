package com.onedrive.sdk.http;

import java.net.URL;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) request.
 */
public interface IHttpRequest {
    URL getRequestUrl();
}
