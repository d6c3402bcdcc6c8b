package com.cyvelia.explorerfile.filemanager.m;

import android.media.ExifInterface;
import android.net.Uri;

import com.cyvelia.explorerfile.filemanager.FileManagerApp;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.category.FileInfoLoaderFactory;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Disk cache for thumbnails. It files entries under a folder per URI scheme and writes the source
 * orientation into the saved files.
 */
public class ThumbnailDiskCache extends com.b.a.a.a.a.a_2 {

    public ThumbnailDiskCache(File cacheDir) {
        super(cacheDir, null, new com.b.a.a.a.b.b_2());
    }

    /**
     * Maps a URL to <cache dir>/<scheme>/<name from folder>-<name from file name>.
     */
    @Override
    protected File a(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        String filename = PathUtils.fileName(path);
        File cacheDir;

        String folder = PathUtils.parentPath(path);
        // file name is built from the generated names of the folder and the file
        String localPath = d.a(folder);
        localPath = localPath + "-" + d.a(filename);

        File dir = new File(b, uri.getScheme());
        // If the scheme folder can't be created, use c_3 when it exists or can be made. Otherwise
        // keep the folder path anyway.
        if (!dir.exists() && !dir.mkdirs()) {
            if (c_3 != null &&
                (c_3.exists() || c_3.mkdirs())) {
                cacheDir = c_3;
            }
            else {
                cacheDir = dir;
            }
        }
        else {
            cacheDir = dir;
        }

        return new File(cacheDir, localPath);
    }

    /**
     * Returns null unless the mapped file exists on disk.
     */
    public File getCachedFile(String url) {
        File file = d(url);
        if (file == null || !file.exists()) {
            return null;
        }
        else {
            return file;
        }
    }

    public void deleteEntries(String url) {
        File cacheDir = new File(b, url.replace("://", ""));

        File[] entries = cacheDir.listFiles();
        // listFiles returns null when the folder is missing or is not a directory, and then there
        // is nothing to delete.
        if (entries == null) {
            return;
        }

        for (File entry: entries) {
            // Deletes only direct children. A failed delete is ignored.
            entry.delete();
        }
    }

    @Override
    public boolean a(String url, InputStream imageStream, com.b.a.c.c.a_2 listener) throws IOException {
        if (imageStream == null) {
            FileManagerApp.logError("Image stream is null Uri : " + url);
            return false;
        }

        // -1 means there is no orientation to write.
        int orientation = -1;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        LocationType type = LocationType.findByKey(scheme);
        if (LocationType.isCategory(type)) {
            String path = uri.getPath();
            // The host holds the stack index, and an empty host means stack 0. A non-numeric host
            // throws NumberFormatException.
            int stack = uri.getHost().isEmpty() ? 0 : Integer.parseInt(uri.getHost());
            orientation = FileInfoLoaderFactory.getSource(type, stack).getOrientation(scheme, path);
        }

        // The orientation is written after super.a returns, because the Exif data is edited in the
        // file on disk.
        boolean result = super.a(url, imageStream, listener);

        if (orientation != -1) {
            ExifInterface exif = new ExifInterface(a(url).getAbsolutePath());
            exif.setAttribute("Orientation", String.valueOf(orientation));
            exif.saveAttributes();
        }

        return result;
    }
}
