/*
 * Finishes adding a OneDrive account after the login started by CloudAccountListener. On success
 * it logs the addition, dismisses dialogs and opens the connection at the reported position as a
 * bookmark tagged "cloud_add". On failure it shows a long toast naming the location. It reaches
 * the activity through the owner listener's mainActivity field.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.category.OneDriveProvider;
import com.cyvelia.explorerfile.filemanager.i.ConnectionListener;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;

/**
 * Receives the OneDrive login outcome for CloudAccountListener; onConnecting is ignored.
 */
class OneDriveLoginCallback implements ConnectionListener {
    final CloudAccountListener owner;

    OneDriveLoginCallback(CloudAccountListener owner) {
        this.owner = owner;
    }

    @Override
    public void onConnecting(LocationType locationType) {

    }

    @Override
    public void onConnected(LocationType locationType, int position) {
        // This uses the same "sub_add" event and "loc" parameter as the other add callbacks, so
        // the cloud add paths differ in analytics only by location name.
        AnalyticsTracker.getInstance().event("location", "sub_add").withParam("loc", locationType.getName()).send();
        owner.mainActivity.dismissDialogs();

        // Looked up with getConnection, as in the Google Drive path, whereas the Dropbox callback
        // uses getAccount.
        BookmarkItem bookmarkItem = OneDriveProvider.getInstance(owner.mainActivity.getApplicationContext()).getConnection(position);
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
