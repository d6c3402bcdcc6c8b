package com.onedrive.sdk.extensions;

import com.onedrive.sdk.http.IHttpProvider;

/**
 * Stand-in for the OneDrive SDK's IOneDriveClient (com.onedrive.sdk is not served).
 */
public interface IOneDriveClient {
    IDriveRequestBuilder getDrive();

    IHttpProvider getHttpProvider();
}
