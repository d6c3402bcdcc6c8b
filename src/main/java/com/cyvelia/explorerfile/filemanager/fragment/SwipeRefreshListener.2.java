package com.cyvelia.explorerfile.filemanager.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final FileListFragment fragment;

    SwipeRefreshListener(FileListFragment fileListFragment) {
        this.fragment = fileListFragment;
    }

    /**
     * A pull-to-refresh runs the full refresh, including cache invalidation. The spinner stops
     * through setProgressVisible(false) once loading ends.
     */
    @Override
    public void onRefresh() {
        this.fragment.refresh();
    }
}
