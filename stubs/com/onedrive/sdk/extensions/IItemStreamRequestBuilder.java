package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's IItemStreamRequestBuilder (com.onedrive.sdk is not served).
 */
public interface IItemStreamRequestBuilder {
    IItemStreamRequest buildRequest();
}
