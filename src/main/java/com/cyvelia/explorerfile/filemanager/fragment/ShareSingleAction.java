/*
 * Deferred share of one item. onReady passes the stored item to FileIntents.share, but only while
 * the fragment still has an activity to share from.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import com.cyvelia.explorerfile.filemanager.category.FileIntents;
import com.cyvelia.explorerfile.filemanager.category.FileItem;

class ShareSingleAction implements AbstractFileListFragment.ExtractCallback {
    final AbstractFileListFragment fragment;
    final FileItem file;

    ShareSingleAction(AbstractFileListFragment fragment, FileItem file) {
        super();
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public void onReady() {
        if (this.fragment.getActivity() != null) {
            FileIntents.share(this.fragment.getActivity(), this.file);
        }
    }
}
