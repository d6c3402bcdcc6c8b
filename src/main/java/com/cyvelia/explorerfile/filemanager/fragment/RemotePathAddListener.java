/*
 * Takes the name chosen in the rename dialog and stores it as the target path on the shared
 * ExtractManager singleton. It then starts that instance through startOperation with false.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.text.TextUtils;

import com.cyvelia.explorerfile.filemanager.task.ExtractManager;
import com.cyvelia.explorerfile.filemanager.dialog.RenameFileDialog;

class RemotePathAddListener implements RenameFileDialog.RenameCallback {
    final AbstractFileListFragment browser;

    RemotePathAddListener(AbstractFileListFragment browser) {
        super();
        this.browser = browser;
    }

    @Override
    public void onNameChosen(String name) {
        // An empty or null name starts nothing.
        if (!TextUtils.isEmpty(name)) {
            ExtractManager.getInstance().setTargetPath(name);
            this.browser.startOperation(ExtractManager.getInstance(), false);
        }
    }
}
