/*
 * Links the FTP service to FtpServerFragment. On connect it stores the service, passes on the
 * hidden-files setting, installs a callback and marks the fragment bound, then refreshes its
 * state.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cyvelia.explorerfile.filemanager.service.FtpServerService;

class FtpServiceConnection implements ServiceConnection {
    final FtpServerFragment owner;

    FtpServiceConnection(FtpServerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The identity check ignores a disconnect from a connection that is no longer the
        // fragment's current one.
        if (owner.bound && owner.serviceConnection == this) {
            owner.unbindService();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        owner.ftpService = ((FtpServerService.LocalBinder) service).getService();
        owner.ftpService.setShowHidden(owner.showHiddenCheck.isChecked());
        owner.ftpService.setCallback(new FtpServerCallback(this));
        owner.bound = true;
        owner.updateState();
    }
}
