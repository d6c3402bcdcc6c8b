package com.onedrive.sdk.extensions;

import java.util.Calendar;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) drive item: a file or folder and its facets.
 */
public class Item {
    /** Identifies the item in requests (getItems(id)). */
    public String id;
    /** "root" for the drive's root. */
    public String name;
    public Calendar lastModifiedDateTime;
    /** Bytes of a file, or of all that a folder holds. */
    public Long size;
    /** The folder holding the item; null for the root. */
    public ItemReference parentReference;
    /** Set for a file. */
    public File file;
    /** Set for a folder. */
    public Folder folder;
    /** Set for an item in the recycle bin. */
    public Deleted deleted;
    /** Set for an item shared from another drive. */
    public Item remoteItem;
    /** Set when thumbnails are asked for. */
    public ThumbnailSetCollectionPage thumbnails;
}
