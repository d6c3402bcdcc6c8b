/*
 * Takes over the compress dialog's OK button once the dialog is shown. From then on, OK clicks
 * call CompressFileDialog.submit() instead of AlertDialog's default click handling, which would
 * dismiss.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

class CompressDialogShowListener implements DialogInterface.OnShowListener {
    final CompressFileDialog owner;
    final AlertDialog dialog;

    CompressDialogShowListener(CompressFileDialog owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The button view is fetched here because an AlertDialog sets up its buttons only when it
        // is shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new CompressOkClickListener(this));
    }
}
