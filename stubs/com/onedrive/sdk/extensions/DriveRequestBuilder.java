package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) builder of requests on the drive.
 */
public class DriveRequestBuilder implements IDriveRequestBuilder {
    private final LocalDrive drive;

    DriveRequestBuilder(LocalDrive drive) {
        this.drive = drive;
    }

    @Override
    public IItemRequestBuilder getRoot() {
        return new ItemRequestBuilder(drive, LocalDrive.ROOT_ID);
    }

    @Override
    public IItemRequestBuilder getItems(String id) {
        return new ItemRequestBuilder(drive, id);
    }
}
