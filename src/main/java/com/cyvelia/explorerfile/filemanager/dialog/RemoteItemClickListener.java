package com.cyvelia.explorerfile.filemanager.dialog;

import android.content.DialogInterface;

class RemoteItemClickListener implements DialogInterface.OnClickListener {
    final RemoteChooserDialog owner;

    RemoteItemClickListener(RemoteChooserDialog owner) {
        this.owner = owner;
    }

    /**
     * Positions follow the array order: SMB, FTP, FTPS, SFTP. Keep this mapping in step if the
     * array changes.
     */
    public void onClick(DialogInterface dialogInterface, int choice) {
        switch (choice) {
            case 0:
                owner.listener.onSmbChosen();
                break;
            case 1:
                owner.listener.onFtpChosen();
                break;
            case 2:
                owner.listener.onFtpsChosen();
                break;
            case 3:
                owner.listener.onSftpChosen();
            default:
                break;
        }
    }
}
