/*
 * Forwards the OK tap of a DeleteProgressDialog to that dialog's ConfirmCallback as
 * onConfirmed(true), and does nothing when no callback has been set.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final DeleteProgressDialog dialog;

    ConfirmClickListener(DeleteProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int view) {
        if (dialog.callback != null) {
            dialog.callback.onConfirmed(true);
        }
    }
}
