/*
 * Copies a checkbox state into the server dialog's useExplicitTls flag; NotSecureModeListener
 * writes the same flag in inverted form, so the last toggle wins.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.widget.CompoundButton;

class SecureModeListener implements CompoundButton.OnCheckedChangeListener {
    final ServerDialog owner;

    SecureModeListener(ServerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.owner.useExplicitTls = isChecked;
    }
}
