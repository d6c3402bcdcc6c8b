package com.cyvelia.explorerfile.filemanager.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull to refresh asks the fragment to refresh its file list.
 */
class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final AbstractFileListFragment fragment;

    SwipeRefreshListener(AbstractFileListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        this.fragment.refreshFileList();
    }
}
