/*
 * Tracks whether primary, secondary, OS-mounted USB and raw USB mass storage are available, along
 * with the current secondary and USB mount paths. refresh polls StorageUtils and UsbStorageManager
 * and sets the fields silently. The receivers registered by init instead call setStatus, which
 * also sends a status-changed broadcast, and they write the path fields directly. Until refresh or
 * a receiver has run, getStatus returns null for a type, and primary status is set only through
 * setStatus.
 */
package com.cyvelia.explorerfile.filemanager.storage2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;

import com.cyvelia.explorerfile.filemanager.FileManagerApp;
import com.cyvelia.explorerfile.filemanager.StorageUtils;
import com.cyvelia.explorerfile.filemanager.UsbStorageManager;

import java.io.File;

import junit.framework.Assert;

/**
 * LocalStorage manager determines the available phone storage.
 */
public class LocalStorageManager {
    private static LocalStorageManager inst;

    private StorageStatus primaryStatus;
    private StorageStatus secondaryStatus;
    private StorageStatus usbMountStatus;
    private StorageStatus usbDeviceStatus;

    private Context context;
    private boolean initialized;

    // external storage path (i.e. sdcard) could change in runtime
    String secondaryPath;

    // usb storage mount point could change at runtime.
    String usbMountPath;

    /**
     * Lazily creates the shared instance on first call, bound to the application object.
     */
    public static LocalStorageManager getInstance() {
        if (inst == null) {
            inst = new LocalStorageManager(FileManagerApp.getInstance());
        }
        return inst;
    }

    /**
     * Constructing registers no receivers and reads no status; init and refresh must be called
     * afterwards.
     */
    public LocalStorageManager(Context c) {
        this.context = c;
        this.initialized = false;
    }

    public enum StorageType {
        PRIMARY,                // android default storage
        SECONDARY,              // android external storage
        USB_MOUNT,              // usb storage which is mounted by os
        USB_DEVICE              // usb storage but not show in mount list
    }

    public enum StorageStatus {
        NO_DEVICE,              // no device was found
        AVAILABLE,              // available for operation
        NOT_AVAILABLE           // not available for operation
    }

    /**
     * Registers the media and usb receivers once.
     */
    public void init() {
        if (!initialized) {
            initialized = true;

            registerMediaReceiver();
            // USB attach and detach events are listened for only when the OS does not mount USB
            // storage itself, which is the same case in which refresh polls for mass devices.
            if (!StorageUtils.hasUsbStorage()) {
                registerUsbReceiver();
            }
        }
    }


    public void refresh() {
        updateSecondaryStatus();

        // usb storage is mounted by the os
        if (StorageUtils.hasUsbStorage())
            updateUsbMountStatus();
        else
            // otherwise look for a usb mass storage device
            updateUsbDeviceStatus();
    }

    /**
     * The switch covers every StorageType, so the default branch is not reached; a null argument
     * throws at the switch.
     */
    public StorageStatus getStatus(StorageType storageType) {
        StorageStatus status = null;

        switch (storageType) {
            case USB_MOUNT:
                status = usbMountStatus;
                break;

            case USB_DEVICE:
                status = usbDeviceStatus;
                break;

            case PRIMARY:
                status = primaryStatus;
                break;

            case SECONDARY:
                status = secondaryStatus;
                break;

            default:
                Assert.fail();
                break;
        }

        return status;
    }


    // return true, if secondary storage is mounted
    public boolean isSecondaryAvailable() {
        return secondaryStatus == StorageStatus.AVAILABLE;
    }

    // return true, if usb mount is available
    public boolean isUsbMountAvailable() {
        return usbMountStatus == StorageStatus.AVAILABLE;
    }

    // return mount point
    public String getUsbMountPath() {
        return usbMountPath;
    }


    private void updateSecondaryStatus() {
        // Maps StorageUtils type codes 1, 2 and 3 to NO_DEVICE, AVAILABLE and NOT_AVAILABLE, and
        // any other code leaves the previous status unchanged. Only the available case updates
        // secondaryPath, and a null path keeps the old one.
        switch (StorageUtils.getStorageType()) {
            case 1:
                secondaryStatus = StorageStatus.NO_DEVICE;
                break;

            case 2:
                secondaryStatus = StorageStatus.AVAILABLE;
                String storagePath = StorageUtils.getStoragePath();
                if (storagePath != null)
                    secondaryPath = storagePath;
                break;

            case 3:
                secondaryStatus = StorageStatus.NOT_AVAILABLE;
                break;

            default:
                break;
        }
    }

    private void updateUsbMountStatus() {
        File usbStorage = StorageUtils.findUsbStorage();

        if (usbStorage != null) {
            usbMountStatus = StorageStatus.AVAILABLE;
            // When no USB storage is found, usbMountPath keeps its last value.
            usbMountPath = usbStorage.getAbsolutePath();
        } else
            usbMountStatus = StorageStatus.NOT_AVAILABLE;
    }

    private void updateUsbDeviceStatus() {
        if (UsbStorageManager.getInstance().findUsbMassDevice(context) != null)
            usbDeviceStatus = StorageStatus.AVAILABLE;
        else
            usbDeviceStatus = StorageStatus.NOT_AVAILABLE;
    }

    /**
     * Package-private so the receivers can call it. It sets the status and broadcasts every time,
     * even when the value is unchanged.
     */
    final void setStatus(StorageType storageType, StorageStatus storageStatus) {
        switch (storageType) {
            case USB_MOUNT:
                usbMountStatus = storageStatus;
                break;

            case USB_DEVICE:
                usbDeviceStatus = storageStatus;
                break;

            case PRIMARY:
                primaryStatus = storageStatus;
                break;

            case SECONDARY:
                secondaryStatus = storageStatus;
                break;

            default:
                Assert.fail();
                break;
        }
        broadcastStatusChange();
    }

    private void broadcastStatusChange() {
        context.sendBroadcast(new Intent("LOCAL_STORAGE_STATUS_CHANGED"));
    }

    private void registerMediaReceiver() {
        MediaMountReceiver recv = new MediaMountReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount intents carry file: URIs, and a filter without a data scheme does not match
        // intents that carry data, so this line is required for the receiver to fire.
        filter.addDataScheme("file");

        context.registerReceiver(recv, filter);
    }


    private void registerUsbReceiver() {

        UsbReceiver recv = new UsbReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        context.registerReceiver(recv, filter);
    }

}
