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
        // The location adapter is updated before dialogs are dismissed; position is passed on
        // unchanged together with storageType.
        mainActivity.locationAdapter.update(storageType, position);
        mainActivity.dismissDialogs();
    }
}
