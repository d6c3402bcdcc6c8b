/*
 * Close button handler for the location settings screen; a click finishes LocationSettingsActivity
 * and does nothing else.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.view.View;

class LocationSettingsCloseClickListener implements View.OnClickListener {
    final LocationSettingsActivity locationActivity;

    LocationSettingsCloseClickListener(LocationSettingsActivity locationActivity) {
        this.locationActivity = locationActivity;
    }

    @Override
    public void onClick(View v) {
        locationActivity.finish();
    }
}
