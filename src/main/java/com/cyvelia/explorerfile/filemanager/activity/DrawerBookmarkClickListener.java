/*
 * Opens the bookmark tapped in the navigation drawer. It fetches the bookmark from the activity's
 * adapter by position and logs both the current and the target location types. It then closes the
 * drawer and opens a copy with no display name under the source tag "bookmark".
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.view.View;
import android.widget.AdapterView;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;

class DrawerBookmarkClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    DrawerBookmarkClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bookmark clicked = (Bookmark) activity.bookmarkAdapter.getItem(position);
        // A null item is ignored silently: no analytics are sent and the drawer stays open.
        if (clicked != null) {
            AnalyticsTracker.getInstance()
                    .event("menu_drawer", "drawer_bookmark")
                    .withParam("loc", activity.currentPage.getLocationType().getName())
                    .withParam("tgt", clicked.getLocationType().getName()).send();

            activity.drawerLayout.closeDrawer(activity.drawerPanel);

            // The title is cleared on the result of Bookmark.copy, not on the adapter's item,
            // before opening.
            Bookmark mark = Bookmark.copy(clicked);
            mark.setDisplayName(null);
            activity.openBookmark(mark, "bookmark", false);
        }
    }
}
