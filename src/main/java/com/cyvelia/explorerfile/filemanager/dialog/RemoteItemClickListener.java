package com.cyvelia.explorerfile.filemanager.dialog;

import android.content.DialogInterface;

class RemoteItemClickListener implements DialogInterface.OnClickListener {
    final RemoteChooserDialog owner;

    RemoteItemClickListener(RemoteChooserDialog dialog) {
        owner = dialog;
    }

    /**
     * Positions follow the array order. Position 1 calls onChoice3 and position 3 calls onChoice1,
     * so method numbers do not match list order. Keep this mapping in step if the array changes.
     */
    public void onClick(DialogInterface dialogInterface, int choice) {
        switch (choice) {
            case 0:
                owner.listener.onChoice0();
                break;
            case 1:
                owner.listener.onChoice3();
                break;
            case 2:
                owner.listener.onChoice2();
                break;
            case 3:
                owner.listener.onChoice1();
            default:
                break;
        }
    }
}
