/*
 * Close button for the file progress screen: a click finishes FileProgressActivity, and this class
 * does no other cleanup.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.view.View;

class FileProgressCloseClickListener implements View.OnClickListener {
    final FileProgressActivity progressActivity;

    FileProgressCloseClickListener(FileProgressActivity progressActivity) {
        this.progressActivity = progressActivity;
    }

    @Override
    public void onClick(View v) {
        progressActivity.finish();
    }
}
