package com.github.mjdev.libaums;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.partition.Partition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for libaums' (com.github.mjdev.libaums) USB mass-storage device. The devices are the
 * UsbManager's attached devices that have a mass-storage interface (SCSI, bulk-only, with a bulk
 * endpoint each way); init() opens the device and claims that interface. The one partition's file
 * system is a folder on this machine, named by the system property "libaums.stub.root" (default:
 * "libaums-stub" under java.io.tmpdir), in place of a FAT32 volume on the stick.
 */
public class UsbMassStorageDevice {
    private static final int SUBCLASS_SCSI = 0x06;
    private static final int PROTOCOL_BULK_ONLY = 0x50;

    private final UsbManager usbManager;
    private final UsbDevice usbDevice;
    private final UsbInterface usbInterface;
    private UsbDeviceConnection connection;
    private List<Partition> partitions;

    private UsbMassStorageDevice(UsbManager usbManager, UsbDevice usbDevice, UsbInterface usbInterface) {
        this.usbManager = usbManager;
        this.usbDevice = usbDevice;
        this.usbInterface = usbInterface;
    }

    public static UsbMassStorageDevice[] getMassStorageDevices(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        List<UsbMassStorageDevice> devices = new ArrayList<UsbMassStorageDevice>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (isMassStorage(usbInterface)) {
                    devices.add(new UsbMassStorageDevice(usbManager, device, usbInterface));
                    break;
                }
            }
        }
        return devices.toArray(new UsbMassStorageDevice[0]);
    }

    private static boolean isMassStorage(UsbInterface usbInterface) {
        if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_MASS_STORAGE
                || usbInterface.getInterfaceSubclass() != SUBCLASS_SCSI
                || usbInterface.getInterfaceProtocol() != PROTOCOL_BULK_ONLY) {
            return false;
        }
        boolean in = false;
        boolean out = false;
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    out = true;
                } else {
                    in = true;
                }
            }
        }
        return in && out;
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    /**
     * Opens the device and reads its partitions. Needs the user's permission for the device
     * (IllegalStateException without it).
     */
    public void init() throws IOException {
        if (!usbManager.hasPermission(usbDevice)) {
            throw new IllegalStateException("Missing permission to access usb device: " + usbDevice.getDeviceName());
        }
        connection = usbManager.openDevice(usbDevice);
        if (connection == null) {
            throw new IOException("could not open " + usbDevice.getDeviceName());
        }
        if (!connection.claimInterface(usbInterface, true)) {
            close();
            throw new IOException("could not claim the mass-storage interface of " + usbDevice.getDeviceName());
        }
        File root = new File(System.getProperty("libaums.stub.root",
                new File(System.getProperty("java.io.tmpdir"), "libaums-stub").getPath()));
        if (!root.isDirectory() && !root.mkdirs()) {
            close();
            throw new IOException("no volume: cannot create " + root);
        }
        partitions = Collections.singletonList(new Partition(new FileSystem(root)));
    }

    /** The partitions found by init(). */
    public List<Partition> getPartitions() {
        return partitions;
    }

    public void close() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
        partitions = null;
    }
}
