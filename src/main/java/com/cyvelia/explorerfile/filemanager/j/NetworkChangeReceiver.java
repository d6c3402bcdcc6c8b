package com.cyvelia.explorerfile.filemanager.j;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps NetworkMonitor in step with connectivity changes; when the network comes back, the remote
 * locations listening to the monitor are told to connect again.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkMonitor monitor = NetworkMonitor.getInstance();
        boolean wasConnected = monitor.isConnected();
        monitor.setNetworkInfo(monitor.getActiveNetworkInfo(context));
        if (!wasConnected && monitor.isConnected()) {
            monitor.notifyListeners(context);
        }
    }
}
