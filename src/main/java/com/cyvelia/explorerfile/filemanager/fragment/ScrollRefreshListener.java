/*
 * Freezes the list adapter while the list flings. Scroll state 2 is AbsListView's
 * SCROLL_STATE_FLING and freezes it; idle or touch scrolling unfreezes it.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.widget.AbsListView;

class ScrollRefreshListener implements AbsListView.OnScrollListener {
    final AbstractFileListFragment fragment;

    ScrollRefreshListener(AbstractFileListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.fragment.listAdapter.setFrozen(scrollState == 2);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
