/*
 * Opens a bookmark picked in the tools grid fragment through the main activity, tagged
 * "tools_fragment" and with the same false flag as the other bookmark paths.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.fragment.GridFragment;

class ToolsBookmarkCallback implements GridFragment.BookmarkListener {
    final MainActivity mainActivity;

    ToolsBookmarkCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onBookmarkSelected(Bookmark bookmark) {
        mainActivity.openBookmark(bookmark, "tools_fragment", false);
    }
}
