package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) set of thumbnail sizes of an item.
 */
public class ThumbnailSet {
    public Thumbnail small;
}
