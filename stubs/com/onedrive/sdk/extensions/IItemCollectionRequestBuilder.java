package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's IItemCollectionRequestBuilder (com.onedrive.sdk is not served).
 */
public interface IItemCollectionRequestBuilder {
    IItemCollectionRequest buildRequest();
}
