package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.widget.GridView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.fragment.AbstractFileListFragment;
import com.cyvelia.explorerfile.filemanager.fragment.UsbStorageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Job 34: a USB stick (libaums stand-in over a folder) attached through Robolectric's UsbManager. */
@RunWith(RobolectricTestRunner.class)
public class UsbStorageTest {

    /** A mass-storage device: SCSI, bulk-only, a bulk endpoint each way. */
    private static UsbDevice stick() {
        UsbInterface storage = new UsbInterface(0, 0, "storage", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 0x50);
        storage.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0, 50);
        configuration.setInterfaces(new Parcelable[] {storage});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0781, 0x5567, 0, 0, 0, "Maker", "Stick", "1.0",
                new UsbConfiguration[] {configuration}, "1234", false, false, false, false, false).build(null);
    }

    @Test
    public void usbStorage() throws Exception {
        File root = Files.createTempDirectory("usb-stick").toFile();
        System.setProperty("libaums.stub.root", root.getPath());
        Files.write(new File(root, "song.txt").toPath(), "la la".getBytes());
        MainActivity activity = AppTestSupport.startApp();
        UsbManager usb = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        UsbDevice device = stick();
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        AppTestSupport.idle();

        AppTestSupport.openHomeTile(activity, LocationType.USBSTORAGE);
        System.out.println("CUR " + activity.getCurrentFragment());
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        activity.sendBroadcast(new Intent("com.android.example.USB_PERMISSION").putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        AppTestSupport.idle();
        System.out.println("CUR " + activity.getCurrentFragment());
        AbstractFileListFragment fragment = (AbstractFileListFragment) activity.getCurrentFragment();
        AppTestSupport.waitFor(() -> AppTestSupport.names(fragment).contains("song.txt"));
    }
}
