package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) reference to a folder: its id and its path,
 * "/drive/root:" followed by the folder's URL-encoded path below the root.
 */
public class ItemReference {
    public String id;
    public String path;
}
