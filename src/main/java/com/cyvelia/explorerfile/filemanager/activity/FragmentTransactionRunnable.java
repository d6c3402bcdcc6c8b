/*
 * A deferred step that refreshes the main activity's location adapter and then dismisses its
 * dialogs; it holds a location type and a position alongside the activity.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import com.cyvelia.explorerfile.filemanager.LocationType;

class FragmentTransactionRunnable implements Runnable {
    final MainActivity mainActivity;
    final LocationType storageType;
    final int position;

    FragmentTransactionRunnable(MainActivity mainActivity, LocationType storageType, int position) {
        this.mainActivity = mainActivity;
        this.storageType = storageType;
        this.position = position;
    }

    @Override
    public void run() {
        // The location adapter is rebuilt from the stores before dialogs are dismissed.
        mainActivity.locationAdapter.reload();
        mainActivity.dismissDialogs();
    }
}
