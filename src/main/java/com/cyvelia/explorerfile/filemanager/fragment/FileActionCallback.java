/*
 * Deferred open action for a preparation step. When the step reports ready, onReady opens the
 * stored item through the fragment's openFileWith, passing the item, its underlying File and the
 * stored FileCategory.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileCategory;

class FileActionCallback implements AbstractFileListFragment.ExtractCallback {
    final AbstractFileListFragment fragment;
    final FileItem file;
    final FileCategory item;

    FileActionCallback(AbstractFileListFragment fragment, FileItem file, FileCategory item) {
        super();
        this.fragment = fragment;
        this.file = file;
        this.item = item;
    }

    @Override
    public void onReady() {
        this.fragment.openFileWith(this.file, this.file.getFile(), this.item);
    }
}
