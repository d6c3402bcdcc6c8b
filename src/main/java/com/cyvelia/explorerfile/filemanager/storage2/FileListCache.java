/*
 * Process-wide cache of directory listings keyed by the owning item's URI string, plus a separate
 * map of app-entry lists keyed by path. Listings live in an LRU cache weighed by item count, so
 * large listings push out older ones. Invalidation works downward: removing a listing also removes
 * the cached listings of the items it contained. Each instance method is synchronized on the
 * single shared instance.
 */
package com.cyvelia.explorerfile.filemanager.storage2;

import android.util.LruCache;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.apps.AppEntry;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FileListCache {

    private static FileListCache inst = null;

    public static synchronized FileListCache getInstance() {
        if (inst == null) {
            inst = new FileListCache();
        }
        return inst;
    }

    private LruCache<String, List<FileItem>> listCache;
    private ConcurrentHashMap<String, List<AppEntry>> folderCache;

    private FileListCache() {
        // The budget is 20 * 1024 = 20480 items across all cached lists, using ListLruCache's
        // weight.
        listCache = new ListLruCache(this, 20 * 1024);
        folderCache = new ConcurrentHashMap<String, List<AppEntry>>();
    }


    public synchronized void putList(FileItem onwer, List<FileItem> value) {
        String key = onwer.getUriString();

        if (key != null && value != null) {
            listCache.put(key, value);
            // Records the list size on the owner through setPosition.
            onwer.setPosition(value.size());

        }
    }


    public synchronized List<FileItem> getList(FileItem owner) {
        String key = owner.getUriString();

        if (key != null)
            return listCache.get(key);
        else
            return null;
    }

    public synchronized boolean hasList(FileItem owner) {
        String key = owner.getUriString();
        // As in getList, a null URI has no list. A hit also refreshes the entry's recency.
        return key != null && listCache.get(key) != null;
    }

    /**
     * Despite the name, this removes the owner's list from the cache and returns it, so a second
     * call returns null.
     */
    public synchronized List<FileItem> getListForItem(FileItem owner) {
        if (owner == null)
            return null;
        return removeList(owner.getUriString());
    }

    public synchronized List<FileItem> removeList(String key) {
        if (key == null)
            return null;
        return listCache.remove(key);

    }

    public synchronized List<FileItem> removeListForKey(LocationType lt, int devId, String path) {
        String key = FileUtils.buildLocationUri(lt, devId, path);
        return removeList(key);
    }

    public synchronized void putFolders(String path, List<AppEntry> folders) {
        String key = path;
        // ConcurrentHashMap rejects null keys and values, so a null path or list throws
        // NullPointerException.
        folderCache.put(key, folders);
    }

    public synchronized List<AppEntry> getFolders(String path) {
        String key = path;

        List<AppEntry> folders = folderCache.get(key);

        return folders;
    }

    public synchronized void clearFolders() {
        if (folderCache != null)
            folderCache.clear();

    }

    /**
     * Clears only one level: the owner's list and the lists of its direct children, unlike
     * invalidateListKey, which recurses.
     */
    public synchronized void invalidateChildren(FileItem owner) {
        if (owner == null)
            return;

        List<FileItem> list = getListForItem(owner);
        if (list == null) {
            return;
        }

        for (FileItem fi : list) {

            FileListCache.getInstance().getListForItem(fi);
        }
    }

    public synchronized void invalidateKey(LocationType lt, int devId, String path) {
        String key = FileUtils.buildLocationUri(lt, devId, path);

        invalidateListKey(key);
    }

    public synchronized void invalidateItem(FileItem fi) {
        invalidateListKey(fi.getUriString());
    }

    public synchronized void invalidateListKey(String key) {
        if (key == null)
            return;

        List<FileItem> list = removeList(key);

        if (list == null) {
            return;
        }

        for (FileItem fi : list) {
            // Recursion stops at items with no cached list; getInstance returns this same
            // instance, whose lock is already held and is reentrant.
            FileListCache.getInstance().invalidateListKey(fi.getUriString());
        }
    }

}
