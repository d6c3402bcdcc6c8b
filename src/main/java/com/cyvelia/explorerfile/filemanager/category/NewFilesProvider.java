/*
 * Lists files changed recently when the root is asked for, and hands every other folder to the
 * media-store file system it extends. For the root, both storage roots are walked depth-first,
 * files older than the cutoff are dropped, and the rest are sorted newest first. The list is then
 * cut to the limit and each path is turned into a file item through getFile. Folders that
 * CategoryFileItem.isExcludedPath rejects are pruned during the walk, so their contents are never
 * visited.
 */
package com.cyvelia.explorerfile.filemanager.category;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.exception.FileException;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Recent files: the root lists the files of the main storage and the SD card changed in the last
 * MAX_AGE milliseconds, newest first, at most MAX_COUNT of them; the folders the media libraries
 * leave out are left out here too. Everything else is the local file system.
 */
public class NewFilesProvider extends MediaStoreFileSystem {
    /**
     * Thirty days in milliseconds, 2,592,000,000; the L keeps the product in long arithmetic,
     * since it is larger than an int can hold.
     */
    static final long MAX_AGE = 30L * 24 * 60 * 60 * 1000;
    /**
     * Upper bound on the items returned for the root, applied after sorting so the newest ones are
     * kept.
     */
    static final int MAX_COUNT = 200;

    /**
     * Only the root is computed here; a folder below it, reached from a listed file, is listed
     * like any other local folder.
     */
    @Override
    public List<FileItem> listFiles(FileItem item) throws FileException {
        if (!PathUtils.isRootItem(item)) {
            return super.listFiles(item);
        }
        // Cutoff timestamp: a file qualifies when its lastModified is at or after this instant.
        long since = System.currentTimeMillis() - MAX_AGE;
        List<File> files = new ArrayList<>();
        // Either root may be null when that storage is not available, and that storage is then
        // skipped.
        String mainRoot = LocationType.MAINSTORAGE.getRootPath();
        String sdRoot = LocationType.SDCARD.getRootPath();
        if (mainRoot != null) {
            scan(new File(mainRoot), false, since, files);
        }
        // Skipping the SD card when it resolves to the same path as main storage keeps every file
        // from being listed twice.
        if (sdRoot != null && !sdRoot.equals(mainRoot)) {
            scan(new File(sdRoot), true, since, files);
        }
        // Sorts descending by comparing the second file's time to the first's, e.g. times 5 and 9
        // give 9 then 5.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return Long.compare(file2.lastModified(), file1.lastModified());
            }
        });
        List<FileItem> list = new ArrayList<>();
        // subList bounds the loop to the smaller of the list size and MAX_COUNT, so 50 matches
        // give 50 items and 500 give 200.
        for (File file : files.subList(0, Math.min(files.size(), MAX_COUNT))) {
            list.add(getFile(file.getAbsolutePath()));
        }
        return list;
    }

    /**
     * Iterative depth-first walk with an explicit stack, which keeps deep trees from growing the
     * call stack; matching files are appended to files.
     */
    private void scan(File root, boolean onSdCard, long since, List<File> files) {
        // One cache per walk, handed to every isExcludedPath call of that walk, and separate for
        // main storage and SD card.
        HashMap<String, Boolean> excludedCache = new HashMap<>();
        ArrayDeque<File> pending = new ArrayDeque<>();
        // The root itself is not tested for exclusion; only its descendants are.
        pending.push(root);
        while (!pending.isEmpty()) {
            // listFiles returns null for an unreadable folder or an I/O error, and such a folder
            // is then skipped.
            File[] children = pending.pop().listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                // An excluded folder is never pushed, so its whole subtree is pruned.
                if (CategoryFileItem.isExcludedPath(onSdCard, child, excludedCache)) {
                    continue;
                }
                if (child.isDirectory()) {
                    pending.push(child);
                } else if (child.lastModified() >= since) {
                    files.add(child);
                }
            }
        }
    }
}
