package com.onedrive.sdk.extensions;

import java.util.Calendar;

/**
 * Stand-in for the OneDrive SDK's Item (com.onedrive.sdk is not served): a file or folder of the
 * drive, with the fields the app reads or sends.
 */
public class Item {
    public String id;

    public String name;

    public Long size;

    public Calendar lastModifiedDateTime;

    public ItemReference parentReference;

    /** Set when the item is a folder. */
    public Folder folder;

    /** Set when the item is a file. */
    public File file;

    /** Set when the item has been deleted. */
    public Deleted deleted;

    /** Set when the item is a shared item of another drive. */
    public Item remoteItem;

    /** Set only when a request expands the thumbnails. */
    public ThumbnailSetCollectionPage thumbnails;
}
