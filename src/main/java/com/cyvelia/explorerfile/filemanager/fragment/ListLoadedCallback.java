/*
 * Receives the destination picked in a path-chooser dialog and calls the fragment's launchCreate.
 * It passes the stored action and file list, the chosen path, and a loader built from the path's
 * type and depth.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import java.util.List;

import com.cyvelia.explorerfile.filemanager.category.FileInfoLoaderFactory;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.dialog.ChoosePathDialog;

class ListLoadedCallback implements ChoosePathDialog.OnPathChosenListener {
    final AbstractFileListFragment browser;
    final String action;
    final List files;

    ListLoadedCallback(AbstractFileListFragment browser, String action, List files) {
        super();
        this.browser = browser;
        this.action = action;
        this.files = files;
    }

    @Override
    public void onPathChosen(FileItem newPath) {
        // A null choice launches nothing.
        if (newPath != null) {
            this.browser.launchCreate(this.action, newPath.getPath(), FileInfoLoaderFactory.create(newPath.getType(), newPath.getDepth()), this.files);
        }
    }
}
