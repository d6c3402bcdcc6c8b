/*
 * Locates removable or secondary storage using several heuristics: fixed well-known mount paths,
 * the SECONDARY_STORAGE environment variable, /proc/mounts cross-checked against vold.fstab, and
 * app-specific external files directories. Status methods return the integer codes described above
 * each. All methods are static, keep no state besides the constant path tables, and read the
 * filesystem on every call.
 */
package com.cyvelia.explorerfile.filemanager.storage;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.cyvelia.explorerfile.filemanager.FileManagerApp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class StorageHelper {

    /**
     * Checked in order by findExternalSdPath; the first existing directory wins.
     */
    @SuppressLint("SdCardPath")
    static String knownSdCardPaths[] = new String[]{
            "/storage/extSdCard",
            "/mnt/ext_card",
            "/mnt/sdcard2",
            "/mnt/external1",
            "/mnt/sdcard-ext",
            "/storage/external_SD",
            "/storage/ext_sd",
            "/storage/removable/sdcard1",
            "/mnt/extSdCard",
            "/mnt/sdextcard"
    };

    /**
     * Parallel to manufacturers: the path at index i is accepted only on a device whose
     * Build.MANUFACTURER equals manufacturers[i].
     */
    @SuppressLint("SdCardPath")
    static String sdcardExternalPaths[] = new String[]{
            "/mnt/sdcard/external_sd",
            "/mnt/sdcard/ext_sd",
            "/mnt/sdcard/_ExternalSD"
    };

    static String manufacturers[] = new String[]{
            "samsung",
            "htc",
            "lge"
    };

    /**
     * Tries fixed paths, then scanMountedStorage, then the manufacturer-specific nested paths;
     * returns null when none gives an existing directory.
     */
    public static final String findExternalSdPath() {
        for (String path : knownSdCardPaths) {
            File file = new File(path);
            if (file.exists() && file.isDirectory())
                return path;
        }

        String path = scanMountedStorage();
        if (path != null) {
            File file = new File(path);
            if (file.exists() && file.isDirectory())
                return path;
        }

        for (int i = 0; i < sdcardExternalPaths.length; i++) {
            String pth = sdcardExternalPaths[i];
            String manufacturer = manufacturers[i];

            File file = new File(pth);
            if (file.exists() && file.isDirectory()) {
                // Case-sensitive equals, e.g. /mnt/sdcard/ext_sd counts only when
                // Build.MANUFACTURER is exactly htc.
                if (manufacturer.equals(Build.MANUFACTURER))
                    return pth;
            }
        }

        return null;
    }

    // 1: no secondary storage, 2: mounted, 3: not mounted
    public static final int getSecondaryStorageStatus() {
        String valStorage = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(valStorage)) {
            String[] storages = valStorage.split(File.pathSeparator);
            // Only the first SECONDARY_STORAGE entry is examined, since both branches return; e.g.
            // /storage/sdcard1:/storage/usb gives 2 or 3 from /storage/sdcard1 alone.
            for (int i = 0; i < storages.length; i++) {
                File externalFile = new File(storages[i]);
                String storageState = Environment.getExternalStorageState(externalFile);
                if (Environment.MEDIA_MOUNTED.equals(storageState)) {
                    return 2;
                }
                else {
                    return 3;
                }
            }
        }
        return 1;
    }

    // 1: no secondary storage, 2: writable, 3: read-only
    public static final int getSecondaryStorageWritable() {
        String valStorage = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(valStorage)) {
            String[] storages = valStorage.split(File.pathSeparator);
            // Entries that are not existing directories are skipped here; the first existing
            // directory gives 2 or 3 by canWrite, and 1 also means no listed entry exists.
            for (String pth : storages) {
                File file = new File(pth);
                if (file.exists() && file.isDirectory()) {
                    if (file.canWrite())
                        return 2;
                    else
                        return 3;
                }
            }
        }
        return 1;
    }

    // 1: no path, 2: mounted, 3: not mounted
    public static final int getStorageStateForPath(String path) {
        // Any state other than mounted, including a read-only mount, gives 3.
        if (path == null)
            return 1;
        File file = new File(path);
        String storageState = Environment.getExternalStorageState(file);
        if (Environment.MEDIA_MOUNTED.equals(storageState))
            return 2;
        return 3;
    }

    public static final String getSecondaryStoragePath() {
        String valStorage = System.getenv("SECONDARY_STORAGE");
        // Returns the first entry without any existence check; a value made only of separators
        // splits to an empty array and also yields null.
        if (!TextUtils.isEmpty(valStorage)) {
            String[] storages = valStorage.split(File.pathSeparator);
            for (String pth : storages) {
                // Return the first entry
                return pth;
            }
        }
        return null;
    }

    public static final String getExistingSecondaryStoragePath() {
        String valStorage = System.getenv("SECONDARY_STORAGE");
        // Same scan, but returns the first entry that is an existing directory.
        if (!TextUtils.isEmpty(valStorage)) {
            String[] storages = valStorage.split(File.pathSeparator);
            for (String pth : storages) {
                File file = new File(pth);
                if (file.exists() && file.isDirectory())
                    return pth;
            }
        }
        return null;
    }

    public static final String findRemovableStoragePath() {
        String path = null;
        // assume any app-specific folders in external files dir
        // as candidate of unstable removable storage. Assume that
        // the very first file dir is the emulated storage,
        File files[] = FileManagerApp.getInstance().getExternalFilesDirs(null);
        // Entry 0 is taken as emulated storage, so fewer than two entries means nothing removable;
        // null entries are skipped.
        if (files == null || files.length < 2)
            return path;
        // use the second file candidate
        for (int i = 1; i < files.length; i++) {
            File file = files[i];
            if (file == null)
                continue;
            path = file.getAbsolutePath();
            File rootPath = Environment.getExternalStorageDirectory();
            // Directories under the primary external root are ignored; others are cut before the
            // app-specific part, e.g. /storage/sdcard1/Android/data/pkg/files becomes
            // /storage/sdcard1.
            if (!path.startsWith(rootPath.getAbsolutePath())) {
                path = path.substring(0, path.indexOf("/Android/data/"));
                file = new File(path);
                if (file.exists() && file.isDirectory())
                    return path;
            }
        }
        // The fallback is the first SECONDARY_STORAGE entry, which may not exist.
        return getSecondaryStoragePath();
    }

    /**
     * Looks for an existing SECONDARY_STORAGE entry, else for the first vold mount point
     * from /proc/mounts that is also listed in /system/etc/vold.fstab.
     */
    private static final String scanMountedStorage() {
        String volumePath = null;

        // list of mount points
        List<String> path_1 = new ArrayList<String>();
        // list of vold points
        List<String> path_2 = new ArrayList<String>();

        try {
            // An existing SECONDARY_STORAGE directory is returned at once, before any mount table
            // is read.
            String valStorage = System.getenv("SECONDARY_STORAGE");
            if (!TextUtils.isEmpty(valStorage)) {
                String[] storages = valStorage.split(File.pathSeparator);
                for (String path : storages) {
                    File f = new File(path);
                    if (f.exists() && f.isDirectory())
                        return path;
                }
            }
            // list all mount points
            Scanner scan_mount = new Scanner(new File("/proc/mounts"));
            while (scan_mount.hasNext()) {
                String line = scan_mount.nextLine();
                String lowerLine = line.toLowerCase(Locale.US);
                // Keeps vold-managed lines except asec ones; field 1 of a /proc/mounts line is the
                // mount point, and the primary external root is excluded.
                if (lowerLine.contains("/vold/") && !lowerLine.contains("asec")) {
                    // store all lines separated by spaces
                    String sLine[] = line.split(" ");
                    // get path from mount dir
                    if (sLine.length >= 2) {
                        String path = sLine[1];
                        if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                            File f = new File(path);
                            if (f.exists() && f.isDirectory()) {
                                path_1.add(path);
                            }
                        }
                    }
                }
            }
            scan_mount.close();
            // get volume labels from fstab
            Scanner scan_fstab = new Scanner(new File("/system/etc/vold.fstab"));
            while (scan_fstab.hasNext()) {
                String line = scan_fstab.nextLine();
                if (line.startsWith("dev_mount")) {
                    // split on space and add the mount point to list
                    String[] lineElements = line.split(" ");
                    // The third field of a dev_mount line is the mount point; the regex strips any
                    // colon suffix, e.g. /mnt/sdcard:auto becomes /mnt/sdcard.
                    if (lineElements.length > 2) {
                        // get sdcard mount points
                        lineElements[2] = lineElements[2].replaceAll(":.*$", "");
                        path_2.add(lineElements[2]);
                    }
                }
            }
            scan_fstab.close();
            // remove all mountpoints that are not part of vold
            for (int i = 0; i < path_1.size(); ) {
                // Drops mount points absent from vold.fstab; i-- then i++ leaves i unchanged so
                // the element shifted into slot i is tested next.
                if (!path_2.contains(path_1.get(i))) {
                    path_1.remove(i);
                    i--;
                }
                i++;
            }
            // The first surviving mount point in /proc/mounts order wins.
            if (path_1.size() > 0)
                volumePath = path_1.get(0);
        }
        catch (IOException | RuntimeException e) {
        }
        // Any IOException, such as a missing vold.fstab, or runtime failure leaves volumePath
        // null, so the method reports nothing found instead of throwing.
        return volumePath;
    }
}
