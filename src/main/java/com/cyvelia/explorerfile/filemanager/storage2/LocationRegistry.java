/*
 * Holds, for each location type, a bookmark, an enabled flag and optional display title, subtitle
 * and count, and exposes them by type or by position. populate builds a fixed set of fourteen
 * entries and an index order over them, and updateEntry later fills in the display fields.
 * getTitle combines those fields into a label. The basic and full location lists are fixed
 * sequences, and the full one includes at most one USB location, chosen from LocalStorageManager's
 * current status.
 */
package com.cyvelia.explorerfile.filemanager.storage2;

import android.content.Context;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LocationRegistry has a map of LocationType to the info that is associated
 * with that locationType.
 *
 */
public class LocationRegistry {

    public static class LocationEntry {
        LocationEntry(Bookmark bookmark, int enabled) {
            this.bookmark = bookmark;
            this.enabled = enabled;
        }

        Bookmark bookmark;
        int enabled;
        /**
         * Stays null until updateEntry runs; getTitle treats null as no count.
         */
        Integer count;
        String title;
        String subtitle;
    }

    private Map<LocationType, LocationEntry> entries;
    private List<LocationType> locationOrder;
    private Context context;

    public LocationRegistry(Context context) {
        this.context = context;
        populate();
    }

    /**
     * Types absent from the registry are ignored, so updates never add entries.
     */
    public void updateEntry(LocationType type, int count, String title, String subtitle) {
        LocationEntry entry = entries.get(type);
        if (entry == null)
            return;

        entry.count = count;
        entry.title = title;
        entry.subtitle = subtitle;
    }

    public int size() {
        return entries.size();
    }

    public boolean isEnabled(int index) {
        LocationType key = locationAt(index);
        // An entry counts as enabled only when its flag is exactly 1.
        return entries.get(key).enabled == 1;
    }

    public LocationType locationAt(int index) {
        return locationOrder.get(index);
    }

    public synchronized Bookmark getBookmark(LocationType lt) {
        LocationEntry entry = entries.get(lt);
        if (entry == null)
            return null;
        return entry.bookmark;
    }

    /**
     * Picks the subtitle or the title, empty if unset, and appends a positive count. A title of
     * "Images" with count 3 gives "Images (3)", a null subtitle with count 5 gives " (5)", and an
     * unknown type gives "".
     */
    public String getTitle(LocationType lt, boolean subtitle) {
        LocationEntry entry = entries.get(lt);
        String result = "";
        if (entry != null) {
            if (subtitle) {
                if (entry.subtitle != null) {
                    result = entry.subtitle;
                }
            } else {
                if (entry.title != null) {
                    result = entry.title;
                }
            }

            if (entry.count != null && entry.count > 0) {
                result = String.format("%s (%d)", result, entry.count);
            }
        }

        return result;
    }

    private void addEntry(LocationType lt, int enabled) {
        Bookmark lb = Bookmark.fromType(context, lt);
        entries.put(lt, new LocationEntry(lb, enabled));
    }

    /**
     * Rebuilding replaces the map, dropping any title, subtitle or count set by updateEntry.
     */
    public synchronized void populate() {
        entries = new HashMap<LocationType, LocationEntry>();

        addEntry(LocationType.MAINSTORAGE, 1);
        addEntry(LocationType.SDCARD, 1);
        addEntry(LocationType.DOWNLOAD, 1);
        addEntry(LocationType.IMAGE, 0);
        addEntry(LocationType.AUDIO, 0);
        addEntry(LocationType.VIDEO, 0);
        addEntry(LocationType.DOCUMENT, 0);
        addEntry(LocationType.APP, 1);
        addEntry(LocationType.NEW_FILES, 1);
        addEntry(LocationType.CLOUD, 1);
        addEntry(LocationType.REMOTE, 1);
        addEntry(LocationType.SERVER, 0);
        addEntry(LocationType.USBMOUNT, 1);
        addEntry(LocationType.USBSTORAGE, 1);

        // The order comes from HashMap key iteration, not from the addEntry sequence above, so
        // locationAt indices follow that iteration order.
        locationOrder = new ArrayList<>(entries.keySet());
    }

    public List<LocationType> getBasicLocations() {
        ArrayList<LocationType> list = new ArrayList<LocationType>();

        list.add(LocationType.MAINSTORAGE);
        list.add(LocationType.USBSTORAGE);
        list.add(LocationType.DOWNLOAD);
        list.add(LocationType.IMAGE);
        list.add(LocationType.AUDIO);
        list.add(LocationType.VIDEO);
        list.add(LocationType.DOCUMENT);

        return list;
    }

    public List<LocationType> getAllLocations() {
        ArrayList<LocationType> list = new ArrayList<LocationType>();

        list.add(LocationType.MAINSTORAGE);
        list.add(LocationType.SDCARD);
        // A mounted USB volume takes precedence. The raw USB device entry appears only when no
        // mount is available, and neither appears when both are absent.
        if (LocalStorageManager.getInstance().getStatus(LocalStorageManager.StorageType.USB_MOUNT) ==
                LocalStorageManager.StorageStatus.AVAILABLE) {
            list.add(LocationType.USBMOUNT);
        } else if (LocalStorageManager.getInstance().getStatus(LocalStorageManager.StorageType.USB_DEVICE) ==
                LocalStorageManager.StorageStatus.AVAILABLE) {
            list.add(LocationType.USBSTORAGE);
        }
        list.add(LocationType.DOWNLOAD);
        list.add(LocationType.IMAGE);
        list.add(LocationType.AUDIO);
        list.add(LocationType.VIDEO);
        list.add(LocationType.DOCUMENT);
        list.add(LocationType.APP);
        list.add(LocationType.NEW_FILES);
        list.add(LocationType.CLOUD);
        list.add(LocationType.REMOTE);
        list.add(LocationType.SERVER);

        return list;
    }

}
