/*
 * Keeps the server dialog's anonymous-login flag in step with a checkbox and greys out the
 * credential fields while it is checked; ConnectClickListener later reads that flag to choose the
 * login name.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.widget.CompoundButton;
import android.widget.EditText;

class AnonymousToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ServerDialog owner;

    AnonymousToggleListener(ServerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.owner.anonymousLogin = isChecked;
        EditText usernameField = this.owner.usernameField;
        // Each field is enabled exactly when the box is unchecked, so checking it disables both
        // the username and password fields.
        boolean usernameEnabled = false;
        if (!isChecked) {
            usernameEnabled = true;
        }
        usernameField.setEnabled(usernameEnabled);
        EditText passwordField = this.owner.passwordField;
        boolean passwordEnabled = false;
        if (!isChecked) {
            passwordEnabled = true;
        }
        passwordField.setEnabled(passwordEnabled);
    }
}
