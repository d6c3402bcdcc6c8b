/*
 * Represents one file or folder in a category view. It carries the category's filename filter so
 * that its item count includes only matching names, and it holds optional overrides for the hidden
 * flag and size. It also holds an optional display name, which CategoryFileSource uses to pick a
 * folder's thumbnail file. Equality is by absolute path. The static isExcludedPath decides whether
 * a file is left out of category scans: hidden files always are, and so are files under
 * Android/data or under a folder that is hidden or holds a .nomedia file, unless the loader lists
 * their relative path as included. Ancestor results go into a map the caller supplies, so repeated
 * checks during one scan skip disk lookups.
 */
package com.cyvelia.explorerfile.filemanager.category;

import com.cyvelia.explorerfile.filemanager.LocationType;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;

public class CategoryFileItem extends FileInfo {

    /**
     * Null means no override, so isHidden falls back to the superclass until setHidden is called.
     */
    private Boolean hidden;
    /**
     * Null means no override, so getSize falls back to the superclass until setSize is called.
     */
    private Long sizeOverride;
    private FilenameFilter filter;
    private String displayName;

    public CategoryFileItem(CategoryFileSource fileSource, File file, FilenameFilter filter, Boolean resource) {
        super(fileSource, file, resource);
        this.filter = filter;
    }

    @Override
    public boolean equals(Object obj) {
        // Items are equal when their absolute paths match, so list remove and contains calls on
        // the cached root list find an entry by path even when it is a different object.
        return obj != null && obj instanceof CategoryFileItem ? this.getFile().getAbsolutePath().equals (((CategoryFileItem) obj).getFile().getAbsolutePath()) : false;
    }

    public FilenameFilter resolveMimeType() {
        return filter;
    }

    @Override
    public int getItemCount() {
        String[] names = file.list(filter);
        // -1 marks a directory that could not be listed (File.list returned null), which keeps it
        // distinct from 0 for an empty one.
        return names != null ? names.length : -1;
    }

    @Override
    public boolean isHidden() {
        return hidden != null ? hidden : super.isHidden();
    }

    @Override
    public long getSize() {
        return sizeOverride != null ? sizeOverride : super.getSize();
    }

    public void setSize(long size) {
        this.sizeOverride = size;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static boolean isExcludedPath(boolean isSdCard, File file, HashMap<String, Boolean> cache) {
        String rootPath = (isSdCard ? LocationType.SDCARD : LocationType.MAINSTORAGE).getRootPath();
        // The path is made relative by cutting off the root path's length, so the file must lie
        // under that root; a shorter absolute path would make substring throw.
        String path = file.getAbsolutePath().substring(rootPath.length());
        if (file.isHidden()) {
            return true;
        } else {
            // Files under Android/data, or under a .nomedia or hidden ancestor, are excluded
            // unless their relative path is in the loader's included set; all other non-hidden
            // files are kept.
            return  path.startsWith("Android/data") || hasNoMediaAncestor(file, cache) ?
                    !FileListLoader.getIncludedPaths().contains(path) : false;
        }
    }

    // Checks whether the file's directory or one of its ancestors is hidden or has a .nomedia file, caching results per path.
    private static boolean hasNoMediaAncestor(File file, HashMap<String, Boolean> cache) {
        String mPath = file.isDirectory() ? file.getAbsolutePath() : file.getParent();

        if (cache != null && cache.containsKey(mPath)) {
            return cache.get(mPath);
        } else {
            File dir = new File(mPath);
            if (!new File(mPath, ".nomedia").exists() && !dir.isHidden()) {
                // At the filesystem root no ancestor is left to check, so false is cached for it.
                if (mPath.equals(File.separator)) {
                    cache.put(mPath, false);
                    return false;
                }
                return hasHiddenAncestor(mPath, cache);
            } else {
                cache.put(mPath, true);
                return true;
            }
        }
    }

    private static boolean hasHiddenAncestor(String mPath, HashMap<String, Boolean> cache) {
        String[] splitPaths = PathUtils.splitPath(mPath);
        String pathCurrent = File.separator;
        String[] pathsArr = splitPaths;
        int len = splitPaths.length;

        // Each turn joins the next piece from splitPath onto the prefix, so for /a/b with pieces a
        // and b the prefixes are /a and then /a/b. A cached true stops the walk at once, and a
        // cached false skips the disk check.
        for (int i = 0; i < len; i++) {
            String path = pathsArr[i];
            pathCurrent = PathUtils.joinPath(pathCurrent, path);
            if (cache != null && cache.containsKey(pathCurrent)) {
                if (cache.get(pathCurrent)) {
                    cache.put(mPath, true);
                    return true;
                }
            } else {
                File dir = new File(pathCurrent);
                File mediaFile = new File(pathCurrent, ".nomedia");
                if (mediaFile.exists() || dir.isHidden()) {
                    cache.put(pathCurrent, true);
                    cache.put(mPath, true);
                    return true;
                }

                // A prefix with no hit is cached as false, but mPath itself gets an entry here
                // only on a hit.
                cache.put(pathCurrent, false);
            }
        }

        return false;
    }
}
