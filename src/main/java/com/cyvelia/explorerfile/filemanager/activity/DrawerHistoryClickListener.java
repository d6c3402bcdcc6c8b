package com.cyvelia.explorerfile.filemanager.activity;

import android.view.View;
import android.widget.AdapterView;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;

/**
 * Reopens a location from the drawer history list and records it with the source "history".
 */
class DrawerHistoryClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    DrawerHistoryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bookmark bookmark = (Bookmark) activity.historyAdapter.getItem(position);

        AnalyticsTracker.getInstance()
                .event("menu_drawer", "drawer_history")
                .put("loc", activity.currentPage.getLocation().getName())
                .put("tgt", bookmark.getLocation().getName())
                .send();

        if (bookmark != null) {
            // The drawer closes before the location opens.
            activity.drawerLayout.closeDrawer(activity.drawerPanel);

            activity.openLocation(bookmark, "history", false);
        }
    }
}
