package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's Thumbnail (com.onedrive.sdk is not served).
 */
public class Thumbnail {
    public String url;
}
