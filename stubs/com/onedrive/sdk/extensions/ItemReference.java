package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's ItemReference (com.onedrive.sdk is not served): an item's parent,
 * by id and by path ("/drive/root:" and the parent's URL-encoded path below the root).
 */
public class ItemReference {
    public String id;

    public String path;
}
