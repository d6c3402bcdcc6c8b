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
        EditText editText = this.owner.usernameField;
        boolean usernameEnabled = false;
        if (!isChecked) {
            usernameEnabled = true;
        }
        // Fields are disabled, not cleared, so typed text survives and may still serve as the
        // anonymous fallback password.
        editText.setEnabled(usernameEnabled);
        EditText editText2 = this.owner.passwordField;
        boolean passwordEnabled = false;
        if (!isChecked) {
            passwordEnabled = true;
        }
        editText2.setEnabled(passwordEnabled);
    }
}
