/*
 * Routes a pull-to-refresh gesture straight to the fragment's refreshFileList.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

class SwipeRefreshListenerB implements SwipeRefreshLayout.OnRefreshListener {
    final AbstractFileListFragment fragment;

    SwipeRefreshListenerB(AbstractFileListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        this.fragment.refreshFileList();
    }
}
