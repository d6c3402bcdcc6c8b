/*
 * Starts the sign-in flow for the cloud service picked in the cloud chooser dialog. Dropbox and
 * OneDrive log in through their providers and report back through DropboxLoginCallback or
 * OneDriveLoginCallback. Those callbacks reach the main activity through this listener's
 * mainActivity field. Google Drive first checks Play services, then launches the provider's
 * sign-in intent for a result.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.content.Intent;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.category.DropboxFileSystem;
import com.cyvelia.explorerfile.filemanager.category.GoogleDriveProvider;
import com.cyvelia.explorerfile.filemanager.category.OneDriveProvider;
import com.cyvelia.explorerfile.filemanager.dialog.CloudChooserDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

class CloudAccountListener implements CloudChooserDialog.CloudSelectListener {
    final MainActivity mainActivity;

    CloudAccountListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    @Override
    public void onCloudSelected(LocationType cloudLocation) {
        // Any other location type matches no case, so nothing happens and the dialogs stay open.
        switch (cloudLocation) {
            case DROPBOX:
                mainActivity.dismissDialogs();
                DropboxFileSystem.DropboxAccounts dropboxAccounts = DropboxFileSystem.getInstance(mainActivity.getApplicationContext());
                dropboxAccounts.startLogin(mainActivity, new DropboxLoginCallback(this));
                break;
            case GOOGLEDRIVE:
                // Unlike the other two cases, dialogs are not dismissed here; this branch only
                // starts sign-in or shows an error dialog.
                int googleDriveStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mainActivity);
                if (googleDriveStatus == ConnectionResult.SUCCESS) {
                    GoogleDriveProvider.DriveAccounts googleDriveProvider = GoogleDriveProvider.getInstance(mainActivity.getApplicationContext());
                    Intent intent = googleDriveProvider.getSignInIntent();
                    // The sign-in result comes back to mainActivity's onActivityResult under
                    // request code 1, not to this listener.
                    mainActivity.startActivityForResult(intent, 1);
                } else {
                    GoogleApiAvailability.getInstance().getErrorDialog(mainActivity, googleDriveStatus, 10002).show();
                }
                break;
            case ONEDRIVE:
                mainActivity.dismissDialogs();
                OneDriveProvider.OneDriveAccounts oneDriveProvider = OneDriveProvider.getInstance(mainActivity.getApplicationContext());
                oneDriveProvider.login(mainActivity, new OneDriveLoginCallback(this));
                break;
        }
    }
}
