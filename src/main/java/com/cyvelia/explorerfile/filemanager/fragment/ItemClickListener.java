/*
 * Opens the tapped tile through the host's OnLocationSelectedListener. When the tile is USB
 * storage and a mass-storage device is found but has no permission yet, it first calls
 * requestUsbPermission with the same bookmark.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.hardware.usb.UsbDevice;
import android.view.View;
import android.widget.AdapterView;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.UsbStorageManager;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final FileListFragment fragment;

    ItemClickListener(FileListFragment fileListFragment) {
        this.fragment = fileListFragment;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        LocationType type = (LocationType) this.fragment.adapter.getItem(position);
        UsbDevice usbDevice;
        // When no device is found, or permission is already held, the USB tile opens like any
        // other tile.
        if (type == LocationType.USBSTORAGE
                && (usbDevice = UsbStorageManager.getInstance().findUsbMassDevice(this.fragment.getActivity())) != null
                && !UsbStorageManager.getInstance().hasPermission(this.fragment.getActivity(), usbDevice)) {
            this.fragment.requestUsbPermission(usbDevice, this.fragment.locations.getBookmark(type));
        } else {
            this.fragment.listener.onLocationSelected(this.fragment.locations.getBookmark(type), false);
        }
    }
}
