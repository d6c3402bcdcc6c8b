/*
 * Relays a negative-button press to the confirm fragment's listener, passing the fragment itself.
 * Nothing happens when no listener was found.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.content.DialogInterface;

class ConfirmNegativeClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialogFragment owner;

    ConfirmNegativeClickListener(ConfirmDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.listener != null) {
            owner.listener.onNegative(owner);
        }
    }
}
