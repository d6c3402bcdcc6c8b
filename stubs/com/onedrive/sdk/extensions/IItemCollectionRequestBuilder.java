package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) builder of requests on a folder's children.
 */
public interface IItemCollectionRequestBuilder {
    IItemCollectionRequest buildRequest();
}
