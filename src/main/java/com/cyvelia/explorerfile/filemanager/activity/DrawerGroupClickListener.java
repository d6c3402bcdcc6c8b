/*
 * Handles taps on top-level drawer entries. A group with no children is opened directly as a
 * bookmark once the drawer closes. A group with children returns false, so the list expands or
 * collapses it. Only targets of home type are logged to analytics.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.view.View;
import android.widget.ExpandableListView;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;

class DrawerGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final MainActivity activity;

    DrawerGroupClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition,
                                long id) {
        // The group bookmark is read before the child check but is used only when the group has no
        // children.
        Bookmark bookmark = (Bookmark) activity.locationAdapter.getGroup(groupPosition);

        // only groups without children navigate directly
        if (activity.locationAdapter.getChildrenCount(groupPosition) == 0) {
            // Names are compared as strings, so any location type whose name equals the home
            // type's name is logged here.
            if (bookmark.getLocationType().getName().equals(LocationType.HOME.getName())) {
                AnalyticsTracker.getInstance()
                        .event("menu_drawer", "drawer_location")
                        .withParam("loc", activity.currentPage.getLocationType().getName())
                        .withParam("tgt", bookmark.getLocationType().getName()).send();
            }

            activity.drawerLayout.closeDrawer(activity.drawerPanel);
            activity.openBookmark(bookmark, "navigation_drawer", false);

            return true;
        }

        return false;
    }
}
