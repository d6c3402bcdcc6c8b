/*
 * Base for searchers that walk folders and stream name matches to an ItemListListener. configure
 * stores the context, location type and depth, and every FileItem built from this searcher copies
 * them in its constructor. searchFolder visits a folder tree depth-first: it lists each folder,
 * reports that folder's filtered items, then descends into its subfolders. A shared Cancelable is
 * checked along the way. The thumbnail methods answer ConnectionCallbacks on the searcher's
 * behalf.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.async.Cancelable;
import com.cyvelia.explorerfile.filemanager.i.ItemListListener;
import com.cyvelia.explorerfile.filemanager.exception.FileException;
import com.cyvelia.explorerfile.filemanager.storage2.FileListCache;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSearcher implements ConnectionCallbacks {

    /**
     * These stay null or zero until configure runs, so configure must come before any FileItem is
     * built from this searcher, because its constructor calls getApplicationContext on this
     * context.
     */
    private Context context;
    private LocationType type;
    private int depth;

    protected AbstractSearcher() {

    }

    abstract void search(String path, String query, final boolean showHidden, final ItemListListener listener, final Cancelable cancelable);

    public void configure(final Context context,
                          final LocationType type,
                          final int depth) {
        this.context = context;
        this.type = type;
        this.depth = depth;

    }

    public Context getContext() {
        return context;
    }

    public LocationType getType() {
        return type;
    }

    public int getDepth() {
        return depth;
    }

    /** Images get a thumbnail, under their primary URI. */
    @Override
    public String getThumbnailUri(FileItem item) {
        // getMimeType is the category from FileTypeRegistry, so only items in the "Image" category
        // get a URI and every other item gets null.
        if (!"Image".equals(item.getMimeType())) {
            return null;
        }
        return FileUtils.buildPrimaryUri(item);
    }

    /** The thumbnail is decoded from the file itself, read only while connected. */
    @Override
    public InputStream openThumbnailStream(String unused, String path) {
        // When not connected, null is returned without touching the file; any exception while
        // resolving or opening also yields null, so callers must treat null as "no thumbnail".
        if (!isConnected()) {
            return null;
        }
        try {
            return openInputStream(getFile(path));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getOrientation(String unused, String path) {
        // Every path gets -1; no orientation is read here.
        return -1;
    }

    @SuppressLint("DefaultLocale")
    protected List<FileItem> filterByName(List<FileItem> fileList, String search, boolean showHidden) {
        // A null list stays null rather than becoming empty. Matching is a case-insensitive
        // substring test, e.g. query "Doc" keeps "mydocs.txt", and a null or empty query keeps
        // every name.
        List<FileItem> filteredList = fileList == null ? null : new ArrayList<FileItem>();
        if (fileList != null) {
            for (FileItem file : fileList) {
                if (TextUtils.isEmpty(search) || file.getName().toLowerCase().contains(search.toLowerCase())) {
                    if (showHidden || !file.isHidden()) {
                        filteredList.add(file);
                    }
                }
            }
        }
        return filteredList;
    }

    // Recursively reports matching items of the folder and its subfolders until cancelled
    void searchFolder(FileItem file, String search, boolean showHidden, ItemListListener listener, Cancelable cancelable) {

        // Cancellation is checked on entry and again before each child, so a cancel stops the walk
        // at the next folder or child.
        if (cancelable.isCancelled()) {
            return;
        }

        try {
            List<FileItem> fileList;
            // Only available locations go through the shared list cache, which is filled on a
            // miss; other locations are listed fresh on each visit and never stored.
            if (LocationType.isAvailable(file.getType(), file)) {
                fileList = FileListCache.getInstance().getList(file);
                if (fileList == null) {
                    fileList = listFiles(file);
                    FileListCache.getInstance().putList(file, fileList);
                }
            } else {
                fileList = listFiles(file);
            }
            // The listener gets one batch per visited folder, sent before its subfolders are
            // walked, so results arrive in pre-order.
            listener.onItemsLoaded(filterByName(fileList, search, showHidden));

            // The loop walks the unfiltered list, so folders whose names don't match are still
            // searched; hidden folders are skipped unless showHidden.
            for (FileItem item : fileList) {
                if (cancelable.isCancelled()) {
                    return;
                } else if (item.isDirectory()) {
                    if (showHidden || !item.isHidden()) {
                        searchFolder(item, search, showHidden, listener, cancelable);
                    }
                }
            }
        } catch (FileException e) {
            // A FileException ends only this folder's branch; the caller's loop goes on with the
            // remaining siblings.
            e.printStackTrace();
        }
    }

    /**
     * Works like filterByName with no query and showHidden false; a null list is returned as null.
     */
    public List<FileItem> withoutHidden(List<FileItem> list) {
        List<FileItem> filteredList = list == null ? null : new ArrayList<FileItem>();
        if (list != null) {
            for (FileItem item : list) {
                if (!item.isHidden()) {
                    filteredList.add(item);
                }
            }
        }
        return filteredList;
    }
}
