package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) folder facet of an item.
 */
public class Folder {
    public Integer childCount;
}
