/*
 * Closes UsbStorageFragment through MainActivity when a storage-status broadcast arrives and the
 * USB device is reported as not available. The close is tagged with the reason usb_storage.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.storage2.LocalStorageManager;

class UsbStateReceiver extends BroadcastReceiver {
    /**
     * Its location type and key identify which location MainActivity closes.
     */
    final UsbStorageFragment fragment;

    UsbStateReceiver(UsbStorageFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * The status is read fresh from LocalStorageManager on each broadcast, and the intent's extras
     * are not consulted.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only NOT_AVAILABLE closes; other statuses are ignored, as is any status while isAdded() is
        // false. The host must be MainActivity.
        if (LocalStorageManager.getInstance().getStatus(LocalStorageManager.StorageType.USB_DEVICE) != LocalStorageManager.StorageStatus.AVAILABLE && LocalStorageManager.getInstance().getStatus(LocalStorageManager.StorageType.USB_DEVICE) == LocalStorageManager.StorageStatus.NOT_AVAILABLE && fragment.isAdded()) {
            ((MainActivity) fragment.getActivity()).closeFragment(fragment.getLocationType(), fragment.getLocationKey(), "usb_storage");
        }
    }
}
