package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's IItemRequestBuilder (com.onedrive.sdk is not served).
 */
public interface IItemRequestBuilder {
    IItemRequest buildRequest();

    /** The item at the path below this one ("a/b"). */
    IItemRequestBuilder getItemWithPath(String path);

    IItemCollectionRequestBuilder getChildren();

    IItemStreamRequestBuilder getContent();
}
