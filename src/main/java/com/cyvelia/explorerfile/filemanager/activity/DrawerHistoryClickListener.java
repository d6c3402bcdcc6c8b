/*
 * Opens an entry picked from the drawer's history list. The bookmark at the tapped position is
 * logged with the current and target location types, the drawer closes, and the bookmark opens
 * with "history" as the reason. A null entry does nothing.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.view.View;
import android.widget.AdapterView;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;

class DrawerHistoryClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    DrawerHistoryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes the activity's history adapter directly, with no offset
        // applied.
        Bookmark bookmark = (Bookmark) activity.historyAdapter.getItem(position);

        if (bookmark != null) {
            AnalyticsTracker.getInstance()
                    .event("menu_drawer", "drawer_history")
                    .withParam("loc", activity.currentPage.getLocationType().getName())
                    .withParam("tgt", bookmark.getLocationType().getName())
                    .send();

            activity.drawerLayout.closeDrawer(activity.drawerPanel);

            activity.openBookmark(bookmark, "history", false);
        }
    }
}
