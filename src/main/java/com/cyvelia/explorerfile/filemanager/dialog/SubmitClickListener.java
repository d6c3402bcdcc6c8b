/*
 * Routes OK clicks to the rename fragment's submitName, reached through the show listener, so only
 * submitName decides whether the dialog closes.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final RenameDialogShowListener showListener;

    SubmitClickListener(RenameDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        this.showListener.fragment.submitName();
    }
}
