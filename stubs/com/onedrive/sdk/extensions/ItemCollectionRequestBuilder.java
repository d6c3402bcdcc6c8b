package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) builder of requests on a folder's children,
 * from a given child on.
 */
public class ItemCollectionRequestBuilder implements IItemCollectionRequestBuilder {
    private final LocalDrive drive;
    private final String id;
    private final int skip;

    ItemCollectionRequestBuilder(LocalDrive drive, String id, int skip) {
        this.drive = drive;
        this.id = id;
        this.skip = skip;
    }

    @Override
    public IItemCollectionRequest buildRequest() {
        return new ItemCollectionRequest(drive, id, skip);
    }
}
