/*
 * Checks the USB storage location from attach to detach under Robolectric. stick() builds a
 * mass-storage UsbDevice; the test adds it to the shadow UsbManager and broadcasts the attach. The
 * Home tile then waits for permission and opens the stick once a granted-permission broadcast
 * arrives. The stick's files are a temp folder named by the libaums.stub.root property, so copies
 * can be checked on disk there. shown and copy drive the tabs, selection, copy and the paste bar.
 * At the end the test detaches the stick and checks that its location and its "usb0" fragment are
 * gone.
 */
package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.text.format.Formatter;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.fragment.AbstractFileListFragment;
import com.cyvelia.explorerfile.filemanager.fragment.UsbStorageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Job 34: a USB stick (libaums stand-in over a folder) attached through Robolectric's UsbManager. */
@RunWith(RobolectricTestRunner.class)
public class UsbStorageTest {

    /** A mass-storage device: SCSI, bulk-only, a bulk endpoint each way. */
    private static UsbDevice stick() {
        // Subclass 6 and protocol 0x50 are the SCSI and bulk-only values that the comment above
        // names.
        UsbInterface storage = new UsbInterface(0, 0, "storage", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 0x50);
        // In a USB endpoint address, bit 0x80 marks the direction toward the host: 0x81 is the IN
        // endpoint and 0x02 the OUT one, both bulk with 512-byte packets.
        storage.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0, 50);
        configuration.setInterfaces(new Parcelable[] {storage});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0781, 0x5567, 0, 0, 0, "Maker", "Stick", "1.0",
                new UsbConfiguration[] {configuration}, "1234", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    /** Waits until the location's list shows the file. */
    private static AbstractFileListFragment shown(MainActivity activity, LocationType type, String name) throws Exception {
        // Switches to the location's tab before reading the current fragment, then waits, because
        // listing runs asynchronously.
        AppTestSupport.selectTab(activity, type);
        AbstractFileListFragment fragment = (AbstractFileListFragment) activity.getCurrentFragment();
        AppTestSupport.waitFor(() -> AppTestSupport.names(fragment).contains(name));
        return fragment;
    }

    /** Copies the file shown in one open location to the other's folder. */
    private static void copy(MainActivity activity, LocationType from, String name, LocationType to) throws Exception {
        AbstractFileListFragment source = shown(activity, from, name);
        // This tap is followed by the bottom menu's copy, so with false it selects the item
        // instead of opening it.
        AppTestSupport.tap(source, name, false);
        AppTestSupport.click(source.getView(), R.id.bottom_menu_copy);
        AppTestSupport.selectTab(activity, to);
        // Paste is taken from the activity's paste bar in the target tab; waiting for the name
        // there shows that the copy finished.
        AppTestSupport.click(activity.getPasteBar(), R.id.bottom_menu_paste);
        shown(activity, to, name);
    }

    @Test
    public void usbStorage() throws Exception {
        File stick = Files.createTempDirectory("usb-stick").toFile();
        // Set before the app starts, so the path is in place whenever the stick is first opened.
        System.setProperty("libaums.stub.root", stick.getPath());
        Files.write(new File(stick, "song.txt").toPath(), "la la".getBytes());
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.bindCommandService();
        AppTestSupport.mediaStore();
        File local = new File(LocationType.MAINSTORAGE.getRootPath());
        Files.write(new File(local, "note.txt").toPath(), "note".getBytes());
        UsbManager usb = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        UsbDevice device = stick();
        // Added without permission, so the first tile tap must not open the stick.
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        AppTestSupport.idle();

        // The tile asks for permission first; the stick opens once it is granted.
        AppTestSupport.openHomeTile(activity, LocationType.USBSTORAGE);
        assertEquals(LocationType.HOME, activity.getCurrentFragment().getLocationType());
        // The shadow is switched to granted before the broadcast, so the manager agrees with
        // EXTRA_PERMISSION_GRANTED when the app handles it.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        activity.sendBroadcast(new Intent("com.android.example.USB_PERMISSION").putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        AppTestSupport.idle();
        assertTrue(activity.getCurrentFragment() instanceof UsbStorageFragment);
        shown(activity, LocationType.USBSTORAGE, "song.txt");

        // Home's tile of the stick shows used / total space.
        long total = stick.getTotalSpace();
        // Used space is total minus usable space of the temp folder's file system. For example,
        // 100 GB total and 40 GB usable gives 60 GB used, formatted and joined with " / " before
        // the total.
        String usedOfTotal = Formatter.formatFileSize(activity, total - stick.getUsableSpace()) + " / " + Formatter.formatFileSize(activity, total);
        AppTestSupport.selectTab(activity, LocationType.HOME);
        AppTestSupport.leaveAndReturn();
        GridView tiles = (GridView) activity.getCurrentFragment().getView().findViewById(R.id.grid);
        // Each tile is built from the adapter at its position, so it is checked even when it is
        // not among the grid's laid-out children; the wait keeps going until the text matches.
        AppTestSupport.waitFor(() -> {
            for (int i = 0; i < tiles.getCount(); i++) {
                if (tiles.getItemAtPosition(i) == LocationType.USBSTORAGE) {
                    View tile = tiles.getAdapter().getView(i, null, tiles);
                    return usedOfTotal.equals(((TextView) tile.findViewById(R.id.info)).getText().toString());
                }
            }
            return false;
        });

        // Opens main storage as a tab so that copy can switch between both locations.
        activity.openBookmark(Bookmark.fromType(activity, LocationType.MAINSTORAGE), "test", false);
        copy(activity, LocationType.USBSTORAGE, "song.txt", LocationType.MAINSTORAGE);
        assertEquals("la la", new String(Files.readAllBytes(new File(local, "song.txt").toPath())));
        copy(activity, LocationType.MAINSTORAGE, "note.txt", LocationType.USBSTORAGE);
        assertEquals("note", new String(Files.readAllBytes(new File(stick, "note.txt").toPath())));

        // Detaching the stick closes its location.
        AppTestSupport.selectTab(activity, LocationType.USBSTORAGE);
        // The device is removed from the manager before the detach broadcast, so the manager no
        // longer lists it when the app handles the broadcast.
        shadowOf(usb).removeUsbDevice(device);
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        AppTestSupport.idle();
        assertFalse(activity.getCurrentFragment() instanceof UsbStorageFragment);
        // The fragment must be removed from the fragment manager, not just moved away from.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("usb0"));
    }
}
