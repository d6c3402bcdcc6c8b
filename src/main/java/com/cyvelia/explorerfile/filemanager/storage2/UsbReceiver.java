/*
 * Turns USB device attach and detach broadcasts into USB_DEVICE status changes on
 * LocalStorageManager, resetting UsbStorageManager's space data on each. Broadcasts without a
 * device extra are ignored.
 */
package com.cyvelia.explorerfile.filemanager.storage2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.cyvelia.explorerfile.filemanager.UsbStorageManager;
import com.cyvelia.explorerfile.filemanager.storage2.LocalStorageManager.StorageStatus;
import com.cyvelia.explorerfile.filemanager.storage2.LocalStorageManager.StorageType;

class UsbReceiver extends BroadcastReceiver {
    final LocalStorageManager manager;

    UsbReceiver(LocalStorageManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The extra is read before the action check, so both branches share the same null guard.
        UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            if (device != null) {
                // On attach, the space reset happens before setStatus broadcasts the change; on
                // detach, it comes after.
                UsbStorageManager.getInstance().resetSpace();
                manager.setStatus(StorageType.USB_DEVICE, StorageStatus.AVAILABLE);
            }

        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            if (device != null) {
                manager.setStatus(StorageType.USB_DEVICE, StorageStatus.NOT_AVAILABLE);
                UsbStorageManager.getInstance().resetSpace();
            }
        }
    }
}
