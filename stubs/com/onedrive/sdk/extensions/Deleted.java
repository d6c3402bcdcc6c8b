package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) facet of an item in the recycle bin.
 */
public class Deleted {
    public String state;
}
