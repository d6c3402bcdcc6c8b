/*
 * Shows or hides the fragment's progress bar. setProgressVisible posts it so the change runs on
 * the UI thread, and GONE frees the bar's layout space.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.View;

class ProgressVisibilityRunnable implements Runnable {
    final FileListFragment fragment;
    final boolean visible;

    ProgressVisibilityRunnable(FileListFragment fileListFragment, boolean visible) {
        this.fragment = fileListFragment;
        this.visible = visible;
    }

    @Override
    public void run() {
        this.fragment.progressBar.setVisibility(this.visible ? View.VISIBLE : View.GONE);
    }
}
