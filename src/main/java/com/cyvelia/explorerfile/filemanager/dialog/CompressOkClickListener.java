/*
 * Forwards OK-button clicks to CompressFileDialog.submit(), reaching the fragment through the show
 * listener's owner field.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.view.View;

class CompressOkClickListener implements View.OnClickListener {
    final CompressDialogShowListener owner;

    CompressOkClickListener(CompressDialogShowListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.owner.submit();
    }
}
