/*
 * Opens a just-added FTP, SFTP or SMB location in the main activity. On a successful connection it
 * logs an analytics event and dismisses dialogs. It then picks the saved-connection store that
 * matches the location type and reads the new entry at the given position. Finally it converts the
 * entry to a Bookmark and opens it tagged "remote_add".
 */
package com.cyvelia.explorerfile.filemanager.activity;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.category.FtpProvider;
import com.cyvelia.explorerfile.filemanager.category.SftpFileSystem;
import com.cyvelia.explorerfile.filemanager.category.SmbFileSystem;
import com.cyvelia.explorerfile.filemanager.i.ConnectionListener;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;

/**
 * Handles a newly added remote location; only onConnected acts, and the other callbacks are
 * ignored.
 */
class AddRemoteBookmarkListener implements ConnectionListener {
    final MainActivity mainActivity;

    AddRemoteBookmarkListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onConnecting(LocationType locationType) {

    }

    @Override
    public void onConnected(LocationType locationType, int position) {
        // The event is sent before any lookup, so it is logged even when the lookup below finds
        // nothing.
        AnalyticsTracker.getInstance().event("location", "sub_add").withParam("loc", locationType.getName()).send();
        mainActivity.dismissDialogs();

        // Stays null when locationType matches none of the three branches below.
        BookmarkItem bookmarkItem = null;

        // Each remote protocol keeps its own list of saved connections, so position is only an
        // index into the list of the store chosen by type.
        if (locationType == LocationType.FTP) {
            bookmarkItem = FtpProvider.getInstance(mainActivity.getApplicationContext()).getConnection(position);
        } else if (locationType == LocationType.SFTP) {
            bookmarkItem = SftpFileSystem.getSettings(mainActivity.getApplicationContext()).getConnection(position);
        } else if (locationType == LocationType.SMB) {
            bookmarkItem = SmbFileSystem.getInstance(mainActivity.getApplicationContext()).getConnection(position);
        }

        Bookmark bookmark = Bookmark.fromItem(mainActivity.getApplicationContext(), bookmarkItem);
        mainActivity.openBookmark(bookmark, "remote_add", false);
    }

    @Override
    public void onConnectionFailed(LocationType locationType, String host, int port, String user) {

    }
}
