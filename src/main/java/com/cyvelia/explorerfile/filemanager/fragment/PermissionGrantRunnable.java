/*
 * Posted by GoogleDriveFragment after a grant; it shows the loading indicator and then refreshes,
 * which permissionGranted now allows.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

class PermissionGrantRunnable implements  Runnable {
    final GoogleDriveFragment owner;

    PermissionGrantRunnable(GoogleDriveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showLoading(true);
        owner.refreshOnResume();
    }
}
