package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's Folder facet (com.onedrive.sdk is not served).
 */
public class Folder {
    public Integer childCount;
}
