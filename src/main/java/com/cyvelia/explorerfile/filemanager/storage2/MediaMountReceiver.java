/*
 * Reacts to media mount and unmount broadcasts by updating LocalStorageManager's secondary or
 * USB-mount status and path. Each broadcast first refreshes the SD card root path and resets
 * thumbnails, even when it carries no usable path.
 */
package com.cyvelia.explorerfile.filemanager.storage2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvelia.explorerfile.filemanager.FileManagerApp;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.StorageUtils;
import com.cyvelia.explorerfile.filemanager.m.ThumbnailManager;
import com.cyvelia.explorerfile.filemanager.storage2.LocalStorageManager.StorageStatus;
import com.cyvelia.explorerfile.filemanager.storage2.LocalStorageManager.StorageType;

class MediaMountReceiver extends BroadcastReceiver {
    final LocalStorageManager manager;

    MediaMountReceiver(LocalStorageManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // reset the root path of the sdcard location
        LocationType.SDCARD.refreshRootPath();
        ThumbnailManager.reset(FileManagerApp.getInstance());

        String action = intent.getAction();
        if (intent.getData() == null)
            return;

        // Events without a data URI or path stop here, after the reset above has already run.
        String path = intent.getData().getPath();
        if (path == null)
            return;

        // On mount, a USB path is checked before the storage path; any other path changes nothing.
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {

            if (StorageUtils.isUsbPath(path)) {
                manager.usbMountPath = path;
                manager.setStatus(StorageType.USB_MOUNT, StorageStatus.AVAILABLE);
            } else if (path.equals(StorageUtils.getStoragePath())) {
                manager.secondaryPath = StorageUtils.getStoragePath();
                manager.setStatus(StorageType.SECONDARY, StorageStatus.AVAILABLE);
            }

        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {

            // Unmount matching uses the paths remembered at mount or refresh time and checks the
            // USB path first; an unknown path changes nothing.
            if (path.equals(manager.usbMountPath))
                manager.setStatus(StorageType.USB_MOUNT, StorageStatus.NOT_AVAILABLE);
            else if (path.equals(manager.secondaryPath))
                manager.setStatus(StorageType.SECONDARY, StorageStatus.NOT_AVAILABLE);
        }
    }
}
