/*
 * Close button for the settings screen: a click finishes SettingsActivity and does nothing else.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.view.View;

class SettingsCloseClickListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;

    SettingsCloseClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View v) {
        settingsActivity.finish();
    }
}
