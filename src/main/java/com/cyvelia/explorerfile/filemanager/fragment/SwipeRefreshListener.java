package com.cyvelia.explorerfile.filemanager.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull to refresh asks the fragment to refresh its file list.
 */
class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final AbstractFileListFragment fragment;
    final FileListFragment fileListFragment;

    SwipeRefreshListener(AbstractFileListFragment fragment) {
        super();
        this.fragment = fragment;
        this.fileListFragment = null;
    }

    SwipeRefreshListener(FileListFragment fileListFragment) {
        this.fragment = null;
        this.fileListFragment = fileListFragment;
    }

    /**
     * On the home screen a pull-to-refresh runs the full refresh, including cache invalidation.
     * The spinner stops through setProgressVisible(false) once loading ends.
     */
    @Override
    public void onRefresh() {
        if (this.fileListFragment != null) {
            this.fileListFragment.refresh();
        } else {
            this.fragment.refreshFileList();
        }
    }
}
