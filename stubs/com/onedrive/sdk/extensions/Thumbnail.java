package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) thumbnail of an item.
 */
public class Thumbnail {
    public String url;
}
