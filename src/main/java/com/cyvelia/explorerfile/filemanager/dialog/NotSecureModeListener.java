/*
 * Ties a checkbox to the server dialog's useExplicitTls flag in inverted form, so a checked box
 * clears the flag that is later passed to connect.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.widget.CompoundButton;

class NotSecureModeListener implements CompoundButton.OnCheckedChangeListener {
    final ServerDialog owner;

    NotSecureModeListener(ServerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.owner.useExplicitTls = !isChecked;
    }
}
