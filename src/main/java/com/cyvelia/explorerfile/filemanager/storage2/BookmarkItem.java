package com.cyvelia.explorerfile.filemanager.storage2;

import com.cyvelia.explorerfile.filemanager.LocationType;

/**
 * A saved account or connection of a remote or cloud location: its type, the slot index in its
 * store, the name it is shown under and the user (account) name.
 */
public class BookmarkItem {
    private final LocationType locationType;
    private final int index;
    private final String displayName;
    private final String accountName;

    public BookmarkItem(LocationType locationType, int index, String displayName, String accountName) {
        this.locationType = locationType;
        this.index = index;
        this.displayName = displayName;
        this.accountName = accountName;
    }

    public LocationType getLocationType() {
        return locationType;
    }

    public int getIndex() {
        return index;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAccountName() {
        return accountName;
    }
}
