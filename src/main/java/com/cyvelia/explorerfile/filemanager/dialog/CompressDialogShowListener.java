package com.cyvelia.explorerfile.filemanager.dialog;

import android.content.DialogInterface;
import android.support.v7.a.p;

/**
 * Wires the OK button once the dialog is shown. That replaces the null handler given to the
 * builder.
 */
class CompressDialogShowListener implements DialogInterface.OnShowListener {
    final CompressFileDialog owner;
    final p dialog;

    CompressDialogShowListener(CompressFileDialog owner, p dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The listener is set on the button view, so a click runs submit().
        dialog.a(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new CompressOkClickListener(this));
    }
}
