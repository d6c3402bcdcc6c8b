/*
 * Listener that makes the bookmark adapter redraw whenever its manager reports a change.
 */
package com.cyvelia.explorerfile.filemanager.bookmark;

class AdapterRefresher implements BookmarkManager.ChangeListener {

    final BookmarkAdapter adapter;

    AdapterRefresher(BookmarkAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        adapter.notifyDataSetChanged();
    }
}
