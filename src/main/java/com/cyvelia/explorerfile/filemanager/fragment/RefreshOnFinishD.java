/*
 * Completion listener that reloads the current listing whatever the result. It then hands the
 * result, message and error to onPasteFinished.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import com.cyvelia.explorerfile.filemanager.task.OperationLauncher;

class RefreshOnFinishD implements OperationLauncher.OnFinishedListener {
    final AbstractFileListFragment browser;

    RefreshOnFinishD(AbstractFileListFragment browser) {
        super();
        this.browser = browser;
    }

    @Override
    public void onFinished(OperationLauncher.Result result, String message, String error) {
        this.browser.reloadCurrent();
        this.browser.onPasteFinished(result, message, error);
    }
}
