/*
 * Runs the main button according to the state set by updateState: 1 opens Wi-Fi settings, 2 starts
 * the server, 3 stops it.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.View;

class TurnOnClickListener implements View.OnClickListener {
    final FtpServerFragment fragment;

    TurnOnClickListener(FtpServerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (this.fragment.state) {
            case 1:
                this.fragment.openWifiSettings();
                return;
            case 2:
                this.fragment.toggleService(true);
                return;
            case 3:
                this.fragment.toggleService(false);
                return;
            // Any other state value does nothing.
            default:
        }
    }
}
