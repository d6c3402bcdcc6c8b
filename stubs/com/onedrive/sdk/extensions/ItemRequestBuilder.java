package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) builder of requests on one item.
 */
public class ItemRequestBuilder implements IItemRequestBuilder {
    private final LocalDrive drive;
    private final String id;

    ItemRequestBuilder(LocalDrive drive, String id) {
        this.drive = drive;
        this.id = id;
    }

    @Override
    public IItemRequest buildRequest() {
        return new ItemRequest(drive, id);
    }

    /** The item at path below this one ("a/b.txt"). */
    @Override
    public IItemRequestBuilder getItemWithPath(String path) {
        return new ItemRequestBuilder(drive, LocalDrive.childId(id, path));
    }

    @Override
    public IItemCollectionRequestBuilder getChildren() {
        return new ItemCollectionRequestBuilder(drive, id, 0);
    }

    @Override
    public IItemStreamRequestBuilder getContent() {
        return new ItemStreamRequestBuilder(drive, id);
    }
}
