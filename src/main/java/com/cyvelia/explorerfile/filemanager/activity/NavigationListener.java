/*
 * Forwards bookmark-list callbacks from CloudListFragment to MainActivity. A location change logs
 * a location event and then removes that location at the given position. A bookmark selection
 * opens the bookmark through the activity.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.fragment.CloudListFragment;

class NavigationListener implements CloudListFragment.BookmarkListener {
    final MainActivity activity;

    NavigationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(LocationType locationType, int position) {
        // The event carries the location type's name and is sent before the activity removes the
        // entry.
        AnalyticsTracker.getInstance().event("location", "sub_remove")
                .withParam("loc", locationType.getName())
                .send();
        activity.removeLocation(locationType, position);
    }

    @Override
    public void onBookmarkSelected(Bookmark bookmark) {
        activity.openBookmark(bookmark, "cloud_fragment", false);
    }
}
