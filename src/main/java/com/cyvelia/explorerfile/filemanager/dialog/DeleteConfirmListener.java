/*
 * Starts a new DeleteTask on the owning DeleteConfirmDialog when its OK button is tapped; each tap
 * builds and executes a fresh task.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteConfirmDialog dialog;

    DeleteConfirmListener(DeleteConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int view) {
        dialog.new DeleteTask().execute();
    }
}
