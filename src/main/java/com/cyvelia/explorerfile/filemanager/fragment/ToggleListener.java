/*
 * Once the delete dialog is confirmed, starts the shared DeleteLauncher through the fragment's
 * startOperation with true. A declined confirmation does nothing.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import com.cyvelia.explorerfile.filemanager.task.DeleteLauncher;
import com.cyvelia.explorerfile.filemanager.dialog.DeleteProgressDialog;

class ToggleListener implements DeleteProgressDialog.ConfirmCallback {
    final AbstractFileListFragment browser;

    ToggleListener(AbstractFileListFragment browser) {
        super();
        this.browser = browser;
    }

    @Override
    public void onConfirmed(boolean confirmed) {
        if (confirmed) {
            this.browser.startOperation(DeleteLauncher.getInstance(), true);
        }

    }
}
