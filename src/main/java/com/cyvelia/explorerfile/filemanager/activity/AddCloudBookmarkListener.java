/*
 * Turns a newly connected cloud location into an opened bookmark in the main activity. When a
 * connection succeeds, it logs an analytics event and closes any open dialogs. It then looks the
 * new entry up by position, wraps it as a Bookmark and opens it with the source tag "cloud_add".
 */
package com.cyvelia.explorerfile.filemanager.activity;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.category.GoogleDriveProvider;
import com.cyvelia.explorerfile.filemanager.i.ConnectionListener;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;

/**
 * Handles a new cloud location; only onConnected acts, and the other callbacks are ignored.
 */
class AddCloudBookmarkListener implements ConnectionListener {
    final MainActivity mainActivity;

    AddCloudBookmarkListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onConnecting(LocationType locationType) {

    }

    @Override
    public void onConnected(LocationType locationType, int position) {
        AnalyticsTracker.getInstance().event("location", "sub_add").withParam("loc", locationType.getName()).send();
        mainActivity.dismissDialogs();

        // The entry is always read from the GoogleDriveProvider store, whatever locationType says,
        // so position must be an index into that store's connections.
        BookmarkItem bookmarkItem = GoogleDriveProvider.getInstance(mainActivity.getApplicationContext()).getConnection(position);
        Bookmark bookmark = Bookmark.fromItem(mainActivity.getApplicationContext(), bookmarkItem);
        mainActivity.openBookmark(bookmark, "cloud_add", false);
    }

    @Override
    public void onConnectionFailed(LocationType locationType, String host, int port, String user) {

    }
}
