/*
 * Handles the extract-here button: passes the owner's currentFile, which may be null, to its
 * listener, then dismisses the dialog.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.content.DialogInterface;

class ExtractConfirmListener implements DialogInterface.OnClickListener {
    final ChoosePathDialog owner;

    ExtractConfirmListener(ChoosePathDialog dialog) {
        owner = dialog;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        owner.listener.onPathChosen(owner.currentFile);
        owner.dismiss();
    }
}
