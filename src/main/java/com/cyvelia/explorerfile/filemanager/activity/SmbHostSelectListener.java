/*
 * Takes the host chosen in the SMB dialog and opens a ServerDialog for it, with protocol "LAN" and
 * port "0".
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.os.Bundle;

import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.SmbFileEntry;
import com.cyvelia.explorerfile.filemanager.dialog.ServerDialog;
import com.cyvelia.explorerfile.filemanager.dialog.SmbDialogFragment;

class SmbHostSelectListener implements SmbDialogFragment.OnPathSelectedListener {
    final MainActivity mainActivity;

    SmbHostSelectListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onPathSelected(FileItem file) {
        ServerDialog dialog = new ServerDialog();
        Bundle bundle = new Bundle();

        // A null selection still opens the dialog, just without a host argument; a non-null file
        // must be an SmbFileEntry, or the cast throws.
        if (file != null) {
            bundle.putString("host", ((SmbFileEntry) file).getHost());
        }

        bundle.putString("port", "0");
        bundle.putString("protocol", "LAN");
        dialog.setArguments(bundle);
        dialog.show(mainActivity.getSupportFragmentManager(), "smb");
    }
}
