package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) file facet of an item.
 */
public class File {
    public String mimeType;
}
