/*
 * Ties a checkbox to the server dialog's useTls flag in inverted form: checking the box clears the
 * flag, and unchecking it sets the flag.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.widget.CompoundButton;

class NotPassiveModeListener implements CompoundButton.OnCheckedChangeListener {
    final ServerDialog owner;

    NotPassiveModeListener(ServerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.owner.useTls = !isChecked;
    }
}
