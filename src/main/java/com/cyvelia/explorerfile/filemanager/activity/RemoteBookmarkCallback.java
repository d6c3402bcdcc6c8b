/*
 * Connects the remote bookmark fragment to the main activity. A location change logs a
 * "sub_remove" event and removes the location at the given list index. A bookmark click opens that
 * bookmark tagged "remote_fragment".
 */
package com.cyvelia.explorerfile.filemanager.activity;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.fragment.RemoteBookmarkFragment;

class RemoteBookmarkCallback implements RemoteBookmarkFragment.BookmarkListener {
    final MainActivity mainActivity;

    RemoteBookmarkCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onLocationChanged(LocationType locationType, int list) {
        // Here onLocationChanged is handled as a removal, never as an edit.
        AnalyticsTracker.getInstance().event("location", "sub_remove").withParam("loc", locationType.getName()).send();
        mainActivity.removeLocation(locationType, list);
    }

    @Override
    public void onBookmarkClick(Bookmark bookmark) {
        mainActivity.openBookmark(bookmark, "remote_fragment", false);
    }
}
