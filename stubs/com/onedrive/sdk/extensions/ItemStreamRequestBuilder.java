package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) builder of requests on a file's content.
 */
public class ItemStreamRequestBuilder implements IItemStreamRequestBuilder {
    private final LocalDrive drive;
    private final String id;

    ItemStreamRequestBuilder(LocalDrive drive, String id) {
        this.drive = drive;
        this.id = id;
    }

    @Override
    public IItemStreamRequest buildRequest() {
        return new ItemStreamRequest(drive, id);
    }
}
