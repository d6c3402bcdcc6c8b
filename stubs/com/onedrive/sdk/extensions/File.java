package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's File facet (com.onedrive.sdk is not served).
 */
public class File {
    public String mimeType;
}
