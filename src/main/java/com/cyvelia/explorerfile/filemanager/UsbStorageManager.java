/*
 * Finds, mounts and unmounts a USB mass storage device through libaums. A lazily created shared
 * instance holds one device and the file system of its first partition. mount closes any current
 * device, takes the first device libaums reports and opens it only if USB permission is already
 * held. unmount snapshots free and total space so the space getters still answer after the device
 * is gone, until resetSpace clears the snapshot. findUsbMassDevice and hasPermission query
 * UsbManager directly and leave the mounted state untouched.
 */
package com.cyvelia.explorerfile.filemanager;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.partition.Partition;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UsbStorageManager {
    private static UsbStorageManager instance;

    public static UsbStorageManager getInstance() {
        if (instance == null) {
            instance = new UsbStorageManager();
        }
        return instance;
    }

    /**
     * Set only after init succeeds, so it is non-null exactly while a device is open.
     */
    UsbMassStorageDevice massStorageDevice;
    FileSystem partition;

    /**
     * Snapshot taken by unmount and returned by the space getters while no partition is mounted.
     */
    long savedFreeSpace, savedTotalSpace;

    /**
     * A null device returns false without querying UsbManager, so callers can pass a lookup result
     * straight in.
     */
    public boolean hasPermission(Context context, UsbDevice device) {
        if (device == null) return false;

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        return usbManager.hasPermission(device);
    }

    /**
     * Returns the first device that has an interface of the checked kind with both a bulk OUT and
     * a bulk IN endpoint. It returns null when no device qualifies or when getDeviceList throws
     * NullPointerException.
     */
    public UsbDevice findUsbMassDevice(Context context) {
        // Enumerate массив USB устройств
        UsbManager usbMng = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        HashMap<String, UsbDevice> devlist = null;
        try {
            devlist = usbMng.getDeviceList();
        } catch (NullPointerException e) {
            return null;
        }
        Iterator<UsbDevice> deviceIter = devlist.values().iterator();
        UsbDevice usbDevice = null;

        while (deviceIter.hasNext()) {
            usbDevice = deviceIter.next();
            int interfaceCount = usbDevice.getInterfaceCount();

            for (int i = 0; i < interfaceCount; i++) {
                UsbInterface usbInterface = usbDevice.getInterface(i);

                // mass storage, SCSI transparent command set, bulk-only transport
                if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_MASS_STORAGE
                        || usbInterface.getInterfaceSubclass() != 0x06 || usbInterface.getInterfaceProtocol() != 0x50) {
                    continue;
                }

                UsbEndpoint out = null;
                UsbEndpoint in = null;

                int endpointCount = usbInterface.getEndpointCount();
                for (int j = 0; j < endpointCount; j++) {
                    UsbEndpoint ep = usbInterface.getEndpoint(j);
                    // Non-bulk endpoints are ignored, and a later bulk endpoint in the same
                    // direction replaces an earlier one.
                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                            out = ep;
                        } else {
                            in = ep;
                        }

                    }
                }

                if (out != null && in != null) {
                    return usbDevice;
                }
            }
        }

        return null;
    }

    public UsbFile getFileSystem() {
        return partition == null ? null : partition.getRootDirectory();
    }

    /**
     * Only the first device is considered. The result reports whether a device was initialized,
     * not whether a file system was found, so getFileSystem can still return null after a true
     * result.
     */
    public boolean mount(Context context) {
        if (massStorageDevice != null) {
            unmount();
        }

        UsbMassStorageDevice[] devices = UsbMassStorageDevice.getMassStorageDevices(context);

        if (devices != null && devices.length > 0) {
            UsbMassStorageDevice storageDevice = devices[0];
            // Permission is not requested here. Without it, the device stays unopened and mount
            // returns false.
            if (!hasPermission(context, storageDevice.getUsbDevice())) {
                massStorageDevice = null;
            } else {
                try {
                    // massStorageDevice is assigned after init, so a failing init is logged and
                    // leaves the manager unmounted.
                    storageDevice.init();

                    massStorageDevice = storageDevice;

                    List<Partition> partitions = massStorageDevice.getPartitions();

                    if (partitions != null && !partitions.isEmpty()) {
                        // we will just use the first partition
                        Partition partition = partitions.get(0);
                        if (partition != null) {
                            this.partition = partition.getFileSystem();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    AnalyticsLogger.getInstance().logException("!!UsbStorage Init 3!!", e);
                } catch (NullPointerException e) {
                    AnalyticsLogger.getInstance().logException("!!UsbStorage Init!!", e);
                } catch (IllegalArgumentException e) {
                    AnalyticsLogger.getInstance().logException("!!UsbStorage Init 2!!", e);
                }
            }
        } else {
            massStorageDevice = null;
        }
        return massStorageDevice != null;
    }

    public void unmount() {
        if (massStorageDevice != null) {
            // 마지막 상태를 저장한다.
            savedFreeSpace = getFreeSpace();
            savedTotalSpace = getTotalSpace();

            massStorageDevice.close();
            massStorageDevice = null;

            partition = null;
        }
    }

    /**
     * After this call, the getters return 0 until a partition is mounted again.
     */
    public void resetSpace() {
        savedFreeSpace = savedTotalSpace = 0;
    }

    /**
     * Gives the live value while a partition is mounted. Otherwise it returns the snapshot from
     * the last unmount, which is 0 before any unmount or after resetSpace.
     */
    public long getFreeSpace() {
        return (partition != null ? partition.getFreeSpace() : savedFreeSpace);
    }

    public long getTotalSpace() {
        return (partition != null ? partition.getCapacity() : savedTotalSpace);
    }
}
