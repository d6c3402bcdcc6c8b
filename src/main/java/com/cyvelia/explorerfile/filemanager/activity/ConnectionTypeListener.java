/*
 * Opens the setup dialog for the remote protocol the user picks in the remote chooser. SMB goes to
 * an SmbDialogFragment for choosing a host. SFTP, FTPS and FTP each open a ServerDialog whose
 * arguments carry the protocol name and that protocol's default port as a string.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.os.Bundle;

import com.cyvelia.explorerfile.filemanager.category.FtpProvider;
import com.cyvelia.explorerfile.filemanager.category.SftpFileSystem;
import com.cyvelia.explorerfile.filemanager.dialog.RemoteChooserDialog;
import com.cyvelia.explorerfile.filemanager.dialog.ServerDialog;
import com.cyvelia.explorerfile.filemanager.dialog.SmbDialogFragment;

class ConnectionTypeListener implements RemoteChooserDialog.RemoteActionListener {
    final MainActivity mainActivity;

    ConnectionTypeListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onSmbChosen() {
        // User chose SMB
        SmbDialogFragment dialog = new SmbDialogFragment();
        // No arguments are set on the SMB dialog, unlike the server dialogs below.
        dialog.show(mainActivity.getSupportFragmentManager(), "chooseSmb");
    }

    @Override
    public void onSftpChosen() {
        // User chose SFTP
        ServerDialog dialog = new ServerDialog();
        Bundle bundle = new Bundle();
        // The port is stored as a string, so the dialog has to read it with getString; getInt on
        // this key would return the default instead.
        bundle.putString("port", Integer.toString(SftpFileSystem.getDefaultPort()));
        bundle.putString("protocol", "SFTP");
        dialog.setArguments(bundle);
        // Each protocol uses its own fragment tag ("sftp", "ftps" or "ftp"), so instances of the
        // same dialog class can be told apart in the fragment manager.
        dialog.show(mainActivity.getSupportFragmentManager(), "sftp");
    }

    @Override
    public void onFtpsChosen() {
        // User chose FTPS
        ServerDialog dialog = new ServerDialog();
        Bundle bundle = new Bundle();
        bundle.putString("port", Integer.toString(FtpProvider.getDefaultFtpsPort()));
        bundle.putString("protocol", "FTPS");
        dialog.setArguments(bundle);
        dialog.show(mainActivity.getSupportFragmentManager(), "ftps");
    }

    @Override
    public void onFtpChosen() {
        // User chose FTP
        ServerDialog dialog = new ServerDialog();
        Bundle bundle = new Bundle();
        bundle.putString("port", Integer.toString(FtpProvider.getDefaultPort()));
        bundle.putString("protocol", "FTP");
        dialog.setArguments(bundle);
        dialog.show(mainActivity.getSupportFragmentManager(), "ftp");
    }
}
