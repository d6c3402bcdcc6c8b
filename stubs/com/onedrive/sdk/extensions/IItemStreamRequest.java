package com.onedrive.sdk.extensions;

import java.io.InputStream;

/**
 * Stand-in for the OneDrive SDK's IItemStreamRequest (com.onedrive.sdk is not served): an item's
 * content.
 */
public interface IItemStreamRequest {
    InputStream get();

    /** Writes the content, making the file when there is none; answers the item written. */
    Item put(byte[] fileContents);
}
