package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's IDriveRequestBuilder (com.onedrive.sdk is not served).
 */
public interface IDriveRequestBuilder {
    IItemRequestBuilder getRoot();

    IItemRequestBuilder getItems(String id);
}
