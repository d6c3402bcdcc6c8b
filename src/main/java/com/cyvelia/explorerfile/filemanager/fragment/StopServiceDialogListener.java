/*
 * Positive button of the stop-server confirmation; toggleService(false) does nothing unless the
 * server is bound.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.content.DialogInterface;

class StopServiceDialogListener implements DialogInterface.OnClickListener {
    final FtpServerFragment fragment;

    StopServiceDialogListener(FtpServerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirming stops the server, then navigates to "ftp_server_dialog".
        this.fragment.toggleService(false);
        this.fragment.navigateTo("ftp_server_dialog");
    }
}
