/*
 * Opens the location a user taps under a navigation drawer group. It reads the child bookmark from
 * the location adapter, logs the current and target location types, closes the drawer, and opens
 * the bookmark with "navigation_drawer" as the reason.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.view.View;
import android.widget.ExpandableListView;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;

class DrawerChildClickListener implements ExpandableListView.OnChildClickListener {
    final MainActivity activity;

    DrawerChildClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
                                int childPosition, long id) {
        Bookmark bookmark = (Bookmark) activity.locationAdapter.getChild(groupPosition, childPosition);

        if (bookmark != null) {
            AnalyticsTracker.getInstance()
                    .event("menu_drawer", "drawer_location")
                    .withParam("loc", activity.currentPage.getLocationType().getName())
                    .withParam("tgt", bookmark.getLocationType().getName()).send();

            activity.drawerLayout.closeDrawer(activity.drawerPanel);
            activity.openBookmark(bookmark, "navigation_drawer", false);

            return true;
        }

        // A null child returns false, which leaves the click unhandled so the list applies its
        // default behaviour.
        return false;
    }
}
