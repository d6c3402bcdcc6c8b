/*
 * Mirrors a checkbox into the file conflict dialog's applyToAllChecked flag, which is true exactly
 * while the box is checked.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.widget.CompoundButton;

class OptionsCheckListener implements CompoundButton.OnCheckedChangeListener {
    final FileConflictDialog owner;

    OptionsCheckListener(FileConflictDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.owner.applyToAllChecked = isChecked;
    }
}
