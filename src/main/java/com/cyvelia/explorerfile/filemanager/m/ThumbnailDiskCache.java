/*
 * Disk cache for thumbnails that files each entry under a folder named after the URI's scheme,
 * with a file name built from hashes of the parent folder and of the file name. getCachedFile
 * returns an entry only if it exists on disk, and deleteEntries empties one scheme folder. save
 * writes the image through the base class; for category locations it then stores the orientation
 * from the location's FileSource in the saved file's Exif data.
 */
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

public class ThumbnailDiskCache extends com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache {

    public ThumbnailDiskCache(File cacheDir) {
        super(cacheDir, null, new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator());
    }

    @Override
    protected File getFile(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        String filename = PathUtils.fileName(path);
        File cacheDir;

        String folder = PathUtils.parentPath(path);
        // file name is built from the generated names of the folder and the file
        String localPath = fileNameGenerator.generate(folder);
        localPath = localPath + "-" + fileNameGenerator.generate(filename);

        File dir = new File(this.cacheDir, uri.getScheme());
        // If the scheme folder can't be created, use reserveCacheDir when it exists or can be made. Otherwise
        // keep the folder path anyway.
        if (!dir.exists() && !dir.mkdirs()) {
            if (reserveCacheDir != null &&
                (reserveCacheDir.exists() || reserveCacheDir.mkdirs())) {
                cacheDir = reserveCacheDir;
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

    public File getCachedFile(String url) {
        File file = get(url);
        if (file == null || !file.exists()) {
            return null;
        }
        else {
            return file;
        }
    }

    public void deleteEntries(String url) {
        File cacheDir = new File(this.cacheDir, url.replace("://", ""));

        File[] entries = cacheDir.listFiles();
        // listFiles returns null when the folder does not exist or cannot be read; that case is
        // treated as nothing to delete.
        if (entries == null) {
            return;
        }

        for (File entry: entries) {
            entry.delete();
        }
    }

    @Override
    public boolean save(String url, InputStream imageStream, com.nostra13.universalimageloader.utils.IoUtils.CopyListener listener) throws IOException {
        // A null stream is logged and reported as not saved.
        if (imageStream == null) {
            FileManagerApp.logError("Image stream is null Uri : " + url);
            return false;
        }

        int orientation = -1;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        LocationType type = LocationType.findByKey(scheme);
        if (LocationType.isCategory(type)) {
            String path = uri.getPath();
            // An empty host picks storage index 0; otherwise the host must be a number, or
            // parseInt throws.
            int stack = uri.getHost().isEmpty() ? 0 : Integer.parseInt(uri.getHost());
            orientation = FileInfoLoaderFactory.create(type, stack).getOrientation(scheme, path);
        }

        // The orientation is written after super.save returns, because the Exif data is edited in the
        // file on disk.
        boolean result = super.save(url, imageStream, listener);

        // -1, the starting value, means no orientation was read, so the Exif write is skipped;
        // getFile(url) gives the same path the base class just wrote.
        if (orientation != -1) {
            ExifInterface exif = new ExifInterface(getFile(url).getAbsolutePath());
            exif.setAttribute("Orientation", String.valueOf(orientation));
            exif.saveAttributes();
        }

        return result;
    }
}
