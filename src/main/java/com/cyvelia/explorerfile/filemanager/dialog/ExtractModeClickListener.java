/*
 * Turns a tapped extract-menu position into an ExtractMode and hands it to the fragment that
 * ExtractDialog targets.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.content.DialogInterface;

import com.cyvelia.explorerfile.filemanager.fragment.AbstractFileListFragment;

class ExtractModeClickListener implements DialogInterface.OnClickListener {
    final ExtractDialog dialog;

    ExtractModeClickListener(ExtractDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int position) {
        // Requires getTargetFragment() to be an AbstractFileListFragment, or the cast throws.
        AbstractFileListFragment fragment = (AbstractFileListFragment) dialog.getTargetFragment();

        // Position 1 is the entry ExtractDialog rewrote with the folder name; any position above 2
        // selects nothing.
        switch (position) {
            case 0:
                fragment.onExtractModeSelected(ExtractDialog.ExtractMode.HERE);
                break;

            case 1:
                fragment.onExtractModeSelected(ExtractDialog.ExtractMode.AUTO);
                break;

            case 2:
                fragment.onExtractModeSelected(ExtractDialog.ExtractMode.CHOOSE);
                break;
        }
    }
}
