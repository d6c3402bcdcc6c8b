/*
 * Click handler for a row's delete button that removes its bound bookmark from the adapter's
 * manager; the redraw follows through the posted notification.
 */
package com.cyvelia.explorerfile.filemanager.bookmark;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {

    final BookmarkAdapter adapter;
    final Bookmark item;

    DeleteClickListener(BookmarkAdapter adapter, Bookmark item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        adapter.manager.removeBookmark(item);
    }
}
