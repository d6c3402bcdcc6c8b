/*
 * Receives connection outcomes for the server dialog. On success it hides the progress indicator,
 * forwards the result to the dialog's controller and closes the dialog; on failure it hides the
 * progress and shows a toast with the host, port and user.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.i.ConnectionListener;

class ServerConnectionListener implements ConnectionListener {
    final ServerDialog owner;

    ServerConnectionListener(ServerDialog owner) {
        this.owner = owner;
    }

    /**
     * The connecting event does nothing; the progress indicator is already visible from the
     * connect click.
     */
    @Override // com.cyvelia.explorerfile.filemanager.i.ConnectionListener
    public void onConnecting(LocationType locationType) {
    }

    @Override // com.cyvelia.explorerfile.filemanager.i.ConnectionListener
    public void onConnected(LocationType locationType, int index) {
        this.owner.hideProgress();
        this.owner.controller.onConnected(locationType, index);
        if (this.owner.protocol.equals("LAN")) {
            // Close the SMB chooser as well once a LAN connection succeeded
            Fragment fragment = this.owner.getFragmentManager().findFragmentByTag("chooseSmb");
            if (fragment != null) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
        // The server dialog closes last, after the controller call and any SMB chooser;
        // dismissAllowingStateLoss still goes through after the state has been saved.
        this.owner.dismissAllowingStateLoss();
    }

    @Override // com.cyvelia.explorerfile.filemanager.i.ConnectionListener
    public void onConnectionFailed(LocationType locationType, String host, int port, String user) {
        this.owner.hideProgress();
        // The toast needs an attached fragment for getActivity and getString, so it is skipped
        // once the dialog is detached; the progress is still hidden.
        if (this.owner.isAdded()) {
            Toast.makeText(this.owner.getActivity(), this.owner.getString(R.string.connection_failed_with_user, host + ":" + port, user), Toast.LENGTH_LONG).show();
        }
    }
}
