/*
 * Stops the swipe-to-refresh spinner. setProgressVisible posts it only when hiding progress while
 * a refresh is showing.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

class StopRefreshRunnable implements Runnable {
    final FileListFragment fragment;

    StopRefreshRunnable(FileListFragment fileListFragment) {
        this.fragment = fileListFragment;
    }

    @Override
    public void run() {
        this.fragment.swipeRefresh.setRefreshing(false);
    }
}
