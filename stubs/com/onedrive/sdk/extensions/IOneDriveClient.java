package com.onedrive.sdk.extensions;

import com.onedrive.sdk.serializer.ISerializer;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) signed-in client.
 */
public interface IOneDriveClient {
    /** The signed-in account's drive. */
    IDriveRequestBuilder getDrive();

    ISerializer getSerializer();
}
