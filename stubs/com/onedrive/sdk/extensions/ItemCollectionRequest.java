package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;

import java.util.List;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) request on a folder's children.
 */
public class ItemCollectionRequest implements IItemCollectionRequest {
    /** Children in one page, as the service gives them. */
    private static final int PAGE_SIZE = 200;

    private final LocalDrive drive;
    private final String id;
    private final int skip;

    ItemCollectionRequest(LocalDrive drive, String id, int skip) {
        this.drive = drive;
        this.id = id;
        this.skip = skip;
    }

    @Override
    public IItemCollectionPage get() throws ClientException {
        List<Item> children = drive.getChildren(id);
        int end = Math.min(children.size(), skip + PAGE_SIZE);
        IItemCollectionRequestBuilder next = end < children.size()
                ? new ItemCollectionRequestBuilder(drive, id, end) : null;
        return new ItemCollectionPage(children.subList(Math.min(skip, end), end), next);
    }

    /** Creates the child that item names: a folder when it has the folder facet, else an empty file. */
    @Override
    public Item create(Item item) throws ClientException {
        return drive.create(id, item.name, item.folder != null);
    }
}
