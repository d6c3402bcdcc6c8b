package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;

import java.io.InputStream;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) request on a file's content.
 */
public class ItemStreamRequest implements IItemStreamRequest {
    private final LocalDrive drive;
    private final String id;

    ItemStreamRequest(LocalDrive drive, String id) {
        this.drive = drive;
        this.id = id;
    }

    @Override
    public InputStream get() throws ClientException {
        return drive.openContent(id);
    }

    /** Writes the file, replacing one that is there; missing folders above it are created. */
    @Override
    public Item put(byte[] content) throws ClientException {
        return drive.putContent(id, content);
    }
}
