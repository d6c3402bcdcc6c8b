/*
 * Forwards every Wi-Fi broadcast to updateState, which rereads the Wi-Fi state itself, so the
 * intent's action and extras are not used.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WifiStateReceiver extends BroadcastReceiver {
    final FtpServerFragment fragment;

    WifiStateReceiver(FtpServerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.fragment.updateState();
    }
}
