/*
 * Same deferred open as FileActionCallback, but with no category: onReady calls openFileWith with
 * the item, its File and null in place of a category.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import com.cyvelia.explorerfile.filemanager.category.FileItem;

class FileActionCallbackB implements AbstractFileListFragment.ExtractCallback {
    final AbstractFileListFragment fragment;
    final FileItem file;

    FileActionCallbackB(AbstractFileListFragment fragment, FileItem file) {
        super();
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public void onReady() {
        this.fragment.openFileWith(this.file, this.file.getFile(), null);
    }
}
