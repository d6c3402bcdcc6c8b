package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's ThumbnailSet (com.onedrive.sdk is not served).
 */
public class ThumbnailSet {
    public Thumbnail small;
}
