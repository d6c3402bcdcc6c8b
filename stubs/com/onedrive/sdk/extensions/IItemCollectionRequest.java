package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's IItemCollectionRequest (com.onedrive.sdk is not served).
 */
public interface IItemCollectionRequest {
    IItemCollectionPage get();

    /** Makes a child: a folder when the item has a folder facet, else an empty file. */
    Item create(Item newItem);
}
