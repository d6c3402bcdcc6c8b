/*
 * Finishes adding a Dropbox account after the login started by CloudAccountListener. On success it
 * logs the addition, dismisses dialogs and opens the account at the reported position as a
 * bookmark tagged "cloud_add". On failure it shows a long toast naming the location. It reaches
 * the activity through the owner listener's mainActivity field.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.category.DropboxFileSystem;
import com.cyvelia.explorerfile.filemanager.i.ConnectionListener;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;

/**
 * Receives the Dropbox login outcome for CloudAccountListener; onConnecting is ignored.
 */
class DropboxLoginCallback implements ConnectionListener {
    final CloudAccountListener owner;

    DropboxLoginCallback(CloudAccountListener owner) {
        this.owner = owner;
    }

    @Override
    public void onConnecting(LocationType locationType) {

    }

    @Override
    public void onConnected(LocationType locationType, int position) {
        AnalyticsTracker.getInstance().event("location", "sub_add").withParam("loc", locationType.getName()).send();
        owner.mainActivity.dismissDialogs();

        // Unlike the OneDrive and Google Drive paths, Dropbox entries are read with getAccount, so
        // position is an index into the Dropbox account list.
        BookmarkItem bookmarkItem = DropboxFileSystem.getInstance(owner.mainActivity.getApplicationContext()).getAccount(position);
        Bookmark bookmark = Bookmark.fromItem(owner.mainActivity.getApplicationContext(), bookmarkItem);
        owner.mainActivity.openBookmark(bookmark, "cloud_add", false);
    }

    @Override
    public void onConnectionFailed(LocationType locationType, String host, int port, String user) {
        // The toast names only the location; host, port and user are not read.
        Toast toast = Toast.makeText(owner.mainActivity, owner.mainActivity.getString(R.string.connection_failed,
                owner.mainActivity.getString(locationType.getTitleResId())), Toast.LENGTH_LONG);
        toast.show();
    }
}
