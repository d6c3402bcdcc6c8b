package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's IItemRequest (com.onedrive.sdk is not served).
 */
public interface IItemRequest {
    Item get();

    /** Renames or moves the item as the given item's name and parentReference.id say. */
    Item update(Item sourceItem);

    void delete();
}
