/*
 * Handles the manual-input button by passing null to the fragment's path listener, meaning no
 * scanned entry was chosen.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.view.View;

class SmbPositiveClickListener implements View.OnClickListener {
    final SmbDialogFragment owner;

    SmbPositiveClickListener(SmbDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.listener
                .onPathSelected(null);
    }
}
