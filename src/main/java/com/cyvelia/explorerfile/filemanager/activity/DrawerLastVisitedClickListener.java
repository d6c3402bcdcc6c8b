package com.cyvelia.explorerfile.filemanager.activity;

import android.view.View;
import android.widget.AdapterView;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;

/**
 * Opens a drawer last-visited entry; position indexes lastVisitedAdapter, whose items must be
 * Bookmarks.
 */
class DrawerLastVisitedClickListener implements AdapterView.OnItemClickListener {
    final MainActivity mainActivity;

    DrawerLastVisitedClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bookmark clicked = (Bookmark) mainActivity.lastVisitedAdapter.getItem(position);

        // Logged before openBookmark so currentPage still names the origin, not the target.
        AnalyticsTracker.getInstance().event("menu_drawer", "drawer_last_visited").withParam("loc", mainActivity.currentPage.getLocationType().getName())
                .withParam("tgt", clicked.getLocationType().getName()).send();

        mainActivity.drawerLayout.closeDrawer(mainActivity.drawerPanel);
        mainActivity.openBookmark(clicked, "last_visited", false);
    }
}
