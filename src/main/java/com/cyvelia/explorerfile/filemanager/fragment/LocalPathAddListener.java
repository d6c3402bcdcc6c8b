/*
 * Takes the name confirmed in the compress dialog and stores it as the target name on the shared
 * PasteStarter singleton. It then starts that same instance through startOperation with true.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.text.TextUtils;

import com.cyvelia.explorerfile.filemanager.task.PasteStarter;
import com.cyvelia.explorerfile.filemanager.dialog.CompressFileDialog;

class LocalPathAddListener implements CompressFileDialog.OnFileNameConfirmedListener {
    final AbstractFileListFragment browser;

    LocalPathAddListener(AbstractFileListFragment browser) {
        super();
        this.browser = browser;
    }

    @Override
    public void onFileNameConfirmed(String name) {
        // An empty or null name starts nothing; the name must be set before startOperation, which
        // receives only the singleton.
        if (!TextUtils.isEmpty(name)) {
            PasteStarter.getInstance().setTargetName(name);
            this.browser.startOperation(PasteStarter.getInstance(), true);
        }
    }
}
