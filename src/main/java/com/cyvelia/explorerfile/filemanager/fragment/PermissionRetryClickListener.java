/*
 * Click handler of the account-permission snackbar. With showSettings false it asks for the
 * permission again under request code 22; otherwise it opens the app settings under code 33.
 * GoogleDriveFragment handles the result of each code.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.View;

import com.cyvelia.explorerfile.filemanager.async.PermissionUtils;

class PermissionRetryClickListener implements View.OnClickListener {

    final GoogleDriveFragment owner;
    final boolean showSettings;

    PermissionRetryClickListener(GoogleDriveFragment owner, boolean showSettings) {
        this.owner = owner;
        this.showSettings = showSettings;
    }

    @Override
    public void onClick(View _v) {
        if (!showSettings) {
            PermissionUtils.requestAccountPermission(owner, 22);
        } else {
            PermissionUtils.openAppSettings(owner, 33);
        }
    }
}
