/*
 * Starts a new RemoteDeleteTask on the owning RemoteDeleteDialog when its OK button is tapped;
 * each tap builds and executes a fresh task.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.content.DialogInterface;

class RemoteDeleteConfirmListener implements DialogInterface.OnClickListener {
    final RemoteDeleteDialog dialog;

    RemoteDeleteConfirmListener(RemoteDeleteDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int position) {
        dialog.new RemoteDeleteTask().execute();
    }
}
