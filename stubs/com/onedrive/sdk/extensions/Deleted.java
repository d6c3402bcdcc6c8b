package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's Deleted facet (com.onedrive.sdk is not served): its presence
 * marks a deleted item.
 */
public class Deleted {
}
