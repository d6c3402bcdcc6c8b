/*
 * Runnable that sets the fragment's current swipe-refresh spinner to the stored visibility. It
 * calls setRefreshing only when the spinner's state differs, so repeated posts with the same value
 * change nothing.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

class RefreshRunnable implements Runnable {
    final AbstractFileListFragment fragment;
    final boolean visible;

    RefreshRunnable(AbstractFileListFragment fragment, boolean visible) {
        super();
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void run() {
        if (this.fragment.currentSwipeRefresh.isRefreshing() != this.visible) {
            this.fragment.currentSwipeRefresh.setRefreshing(this.visible);
        }
    }
}
