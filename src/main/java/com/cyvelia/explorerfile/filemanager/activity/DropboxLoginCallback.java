package com.cyvelia.explorerfile.filemanager.activity;

import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.category.DropboxFileSystem;
import com.cyvelia.explorerfile.filemanager.i.FileEventListener;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;

/**
 * Receives the Dropbox login outcome for CloudAccountListener; onFileSelected is ignored.
 */
class DropboxLoginCallback implements FileEventListener {
    final CloudAccountListener owner;

    DropboxLoginCallback(CloudAccountListener owner) {
        this.owner = owner;
    }

    @Override
    public void onFileSelected(LocationType locationType) {

    }

    @Override
    public void onFileSelectedAt(LocationType locationType, int position) {
        // Logged as sub_add, the same event the other add-location paths send.
        AnalyticsTracker.getInstance().event("location", "sub_add").withParam("loc", locationType.getName()).send();
        owner.mainActivity.dismissDialogs();

        // position indexes DropboxFileSystem's bookmark items, so it must come from that provider.
        BookmarkItem bookmarkItem = DropboxFileSystem.getInstance(owner.mainActivity.getApplicationContext()).getAccount(position);
        Bookmark bookmark = Bookmark.fromItem(owner.mainActivity.getApplicationContext(), bookmarkItem);
        owner.mainActivity.openBookmark(bookmark, "cloud_add", false);
    }

    @Override
    public void onFileOperation(LocationType locationType, String operation, int bit, String msg) {
        // Every onFileOperation call is shown as a connection failure, whatever operation, bit or
        // msg hold.
        Toast toast = Toast.makeText(owner.mainActivity, owner.mainActivity.getString(R.string.connection_failed,
                owner.mainActivity.getString(locationType.getTitleResId())), Toast.LENGTH_LONG);
        toast.show();
    }
}
