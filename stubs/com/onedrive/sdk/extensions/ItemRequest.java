package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) request on one item.
 */
public class ItemRequest implements IItemRequest {
    private final LocalDrive drive;
    private final String id;

    ItemRequest(LocalDrive drive, String id) {
        this.drive = drive;
        this.id = id;
    }

    @Override
    public Item get() throws ClientException {
        return drive.getItem(id);
    }

    /** Renames or moves the item to the name and parentReference.id that change sets. */
    @Override
    public Item update(Item change) throws ClientException {
        return drive.update(id, change);
    }

    /** Deletes the item; a folder goes with all it holds. */
    @Override
    public void delete() throws ClientException {
        drive.delete(id);
    }
}
