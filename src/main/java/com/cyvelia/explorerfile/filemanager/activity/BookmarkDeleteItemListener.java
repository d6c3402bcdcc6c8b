/*
 * Handles the delete entry of a bookmark context menu. It logs an analytics event, finds the
 * pressed bookmark by its adapter position, and removes it through the bookmark store; on success
 * it shows a toast naming the bookmark and reloads the list. The activity is reached through the
 * context menu listener's field.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.bookmark.BookmarkDao;

class BookmarkDeleteItemListener implements MenuItem.OnMenuItemClickListener {
    final BookmarkContextMenuListener contextListener;

    BookmarkDeleteItemListener(BookmarkContextMenuListener contextListener) {
        this.contextListener = contextListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        AnalyticsTracker.getInstance()
                .event("menu_context", "delete_bookmark")
                .withParam("loc", contextListener.activity.currentPage.getLocationType().getName()).send();

        AdapterView.AdapterContextMenuInfo adapterMenuInfo =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // The position comes from the menu info the list attached to the context menu, and it
        // indexes the activity's bookmark adapter directly.
        int position = adapterMenuInfo.position;

        Bookmark bookmark = (Bookmark) contextListener.activity.bookmarkAdapter.getItem(position);
        if (BookmarkDao.removeBookmark(contextListener.activity, bookmark)) {
            Toast.makeText(contextListener.activity,
                    contextListener.activity.getString(R.string.dialog_msg_delete_bookmark_success,
                            bookmark.getDisplayName()), Toast.LENGTH_SHORT).show();
            contextListener.activity.bookmarkAdapter.reload();
        }

        // Returns true whether or not the removal succeeded, so the click always counts as
        // handled.
        return true;
    }
}
