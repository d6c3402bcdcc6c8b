/*
 * Handles the storage-permission prompt button. While the permission can still be asked for, it
 * requests storage permissions with request code 11; once the user has denied it permanently, it
 * opens the app's settings screen with request code 33 instead.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.View;

import com.cyvelia.explorerfile.filemanager.async.PermissionUtils;

class ActionClickListener implements View.OnClickListener {
    final FileListFragment fragment;
    final boolean permanentlyDenied;

    ActionClickListener(FileListFragment fragment, boolean permanentlyDenied) {
        this.fragment = fragment;
        this.permanentlyDenied = permanentlyDenied;
    }

    @Override
    public void onClick(View v) {
        if (!permanentlyDenied) {
            PermissionUtils.requestStoragePermissions(fragment, 11);
        } else {
            PermissionUtils.openAppSettings(fragment, 33);
        }
    }
}
