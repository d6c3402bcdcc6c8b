/*
 * Resolves directories under the cache root from StorageUtils, creating each one if it is absent
 * and returning it whether or not creation succeeded. Paths take the form root/subName,
 * root/locationName/deviceId, or root/locationName/depth/parentHash.
 */
package com.cyvelia.explorerfile.filemanager.storage2;

import android.content.Context;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.StorageUtils;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;

import java.io.File;

public class CacheDirs {

    public static File getSubDir(Context c, String subName) {
        File root = StorageUtils.getSafeCacheDir(c);

        File dir = new File(root, subName);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    public static File getLocationDir(Context c, LocationType lt, int deviceId) {
        File root = StorageUtils.getSafeCacheDir(c);

        String locationDirName = PathUtils.joinPath(root.getAbsolutePath(), lt.getName());
        String deviceDirName = PathUtils.joinPath(locationDirName, String.valueOf(deviceId));

        File deviceDir = new File(deviceDirName);
        if (!deviceDir.exists()) {
            deviceDir.mkdirs();
        }

        return deviceDir;
    }

    public static File getFileDir(Context c, FileItem fi) {
        File root = StorageUtils.getSafeCacheDir(c);

        String locationDirName = PathUtils.joinPath(root.getAbsolutePath(), fi.getType().getName());
        // The parent path's hashCode names the folder, so an IMAGE item at depth 2 maps to
        // root/<IMAGE name>/2/<hash>, and items with the same parent and depth share one
        // directory.
        String pathDirName = PathUtils.joinPath(locationDirName, String.valueOf(fi.getDepth()) + "/" + fi.getParentPath().hashCode());

        File pathDir = new File(pathDirName);
        if (!pathDir.exists()) {
            pathDir.mkdirs();
        }

        return pathDir;
    }

}
