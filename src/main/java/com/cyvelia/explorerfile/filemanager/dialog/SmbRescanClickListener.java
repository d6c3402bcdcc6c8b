/*
 * Handles the rescan button by calling reload(), which cancels any unfinished scan before starting
 * a new one.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.view.View;

class SmbRescanClickListener implements View.OnClickListener {
    final SmbDialogFragment owner;

    SmbRescanClickListener(SmbDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.reload();
    }
}
