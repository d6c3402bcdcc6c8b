package com.cyvelia.explorerfile.filemanager.category;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.async.Cancelable;
import com.cyvelia.explorerfile.filemanager.exception.CancelledException;
import com.cyvelia.explorerfile.filemanager.exception.FileException;
import com.cyvelia.explorerfile.filemanager.i.ItemListListener;
import com.cyvelia.explorerfile.filemanager.i.ProgressListener;
import com.cyvelia.explorerfile.filemanager.storage2.FileListCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * The app's handle on one location (a location type and its key): it hands the calls on to the
 * location's file system, keeps the listings of slow locations in FileListCache, and counts its
 * users. FileInfoLoaderFactory gives out one handle per location; when the last user lets go, the
 * file system is released and the factory forgets the handle.
 */
public class FileSource {

    private final AbstractSearcher fileSystem;
    private final LocationType locationType;
    private final int locationKey;

    /** Long holds (acquire/release), short uses (open/close) and work in progress (begin/end). */
    private int retainCount;
    private int openCount;
    private int busyCount;

    private final HashMap<String, PathState> pathStates = new HashMap<String, PathState>();

    FileSource(AbstractSearcher fileSystem, LocationType locationType, int locationKey) {
        this.fileSystem = fileSystem;
        this.locationType = locationType;
        this.locationKey = locationKey;
    }

    /**
     * What the source remembers about one path.
     */
    public static class PathState {
        private boolean initialized;

        public boolean isInitialized() {
            return initialized;
        }
    }

    public synchronized void acquire() {
        retainCount++;
    }

    public synchronized void release() {
        retainCount--;
        closeIfUnused();
    }

    public synchronized int getRetainCount() {
        return retainCount;
    }

    public synchronized void open() {
        openCount++;
    }

    public synchronized void close() {
        openCount--;
        closeIfUnused();
    }

    public synchronized void begin() {
        busyCount++;
    }

    public synchronized void end() {
        busyCount--;
        closeIfUnused();
    }

    private void closeIfUnused() {
        if (retainCount <= 0 && openCount <= 0 && busyCount <= 0) {
            FileInfoLoaderFactory.forget(this);
            fileSystem.release();
        }
    }

    /**
     * Drops the cached listings of this location and lets the file system go, so the next use
     * connects again; called when the network comes back.
     */
    public void invalidate() {
        FileListCache.getInstance().invalidateKey(locationType, locationKey, locationType.getRootPath());
        fileSystem.release();
    }

    public FileItem getFile(String path) {
        return fileSystem.getFile(path);
    }

    /**
     * Locations that are slow to list (see isSlowToList) are listed once and then served from
     * FileListCache until the listing is invalidated.
     */
    public List<FileItem> listFiles(FileItem folder) throws FileException {
        if (!isSlowToList(folder)) {
            return fileSystem.listFiles(folder);
        }
        List<FileItem> list = FileListCache.getInstance().getList(folder);
        if (list == null) {
            list = fileSystem.listFiles(folder);
            FileListCache.getInstance().putList(folder, list);
        }
        return list;
    }

    public boolean createFile(String path) {
        boolean result = fileSystem.createFile(path);
        if (result) {
            invalidateParent(path);
        }
        return result;
    }

    /**
     * True when a folder stands at the path afterwards; with parents, missing parent folders are
     * made first.
     */
    public boolean createFolder(String path, boolean parents) {
        FileItem folder = fileSystem.getFile(path);
        if (folder != null && folder.exists()) {
            return folder.isDirectory();
        }
        if (parents) {
            String parentPath = PathUtils.parentPath(path);
            if (parentPath != null && !PathUtils.isSamePath(parentPath, path) && !createFolder(parentPath, true)) {
                return false;
            }
        }
        boolean result = fileSystem.makeDirectory(path);
        if (result) {
            invalidateParent(path);
        }
        return result;
    }

    public boolean delete(FileItem item) {
        boolean result = fileSystem.delete(item);
        if (result) {
            FileListCache.getInstance().invalidateItem(item);
            invalidateParent(item.getPath());
        }
        return result;
    }

    /** Deletes a folder with everything in it at once; only where supportsDirectDelete() is true. */
    public boolean deleteDirect(FileItem item) {
        boolean result = fileSystem.deleteRecursively(item);
        if (result) {
            FileListCache.getInstance().invalidateItem(item);
            invalidateParent(item.getPath());
        }
        return result;
    }

    public boolean supportsDirectDelete() {
        return fileSystem.supportsRecursiveDelete();
    }

    public boolean rename(FileItem source, FileItem target, Cancelable cancelable, ProgressListener listener) {
        boolean result = fileSystem.move(source, target, cancelable, listener);
        if (result) {
            FileListCache.getInstance().invalidateItem(source);
            invalidateParent(source.getPath());
            invalidateParent(target.getPath());
        }
        return result;
    }

    public InputStream openInputStream(FileItem item) throws FileException {
        return fileSystem.openInputStream(item);
    }

    public String getThumbnailUri(FileItem item) {
        return fileSystem.getThumbnailUri(item);
    }

    public InputStream openThumbnailStream(String scheme, String path) {
        return fileSystem.openThumbnailStream(scheme, path);
    }

    public int getOrientation(String scheme, String path) {
        return fileSystem.getOrientation(scheme, path);
    }

    public void connect(Activity activity, Fragment fragment, ConnectionCallbacks.Callback callback) {
        fileSystem.connect(activity, fragment, callback);
    }

    public boolean isConnected() {
        return fileSystem.isConnected();
    }

    public void search(String path, String query, boolean showHidden, ItemListListener listener, Cancelable cancelable) {
        fileSystem.search(path, query, showHidden, listener, cancelable);
    }

    /**
     * Copies the item into a local file. A failed or cancelled copy leaves no file behind.
     */
    public boolean download(FileItem item, File target, Cancelable cancelable, ProgressListener listener) {
        InputStream in = null;
        OutputStream out = null;
        boolean result = false;
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = openInputStream(item);
            out = new FileOutputStream(target);
            StreamUtils.copyStreamWithProgress(in, out, item.getSize(), cancelable, listener);
            result = true;
        } catch (FileException e) {
            e.printStackTrace();
        } catch (CancelledException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!result) {
            target.delete();
        }
        return result;
    }

    /**
     * Writes the local item over the remote item of the destination source: an old remote file is
     * deleted first, since file systems write only to free paths.
     */
    public boolean upload(FileItem local, FileSource destination, FileItem remote, Cancelable cancelable, ProgressListener listener) {
        try {
            if (remote.exists() && !destination.delete(remote)) {
                return false;
            }
            FileItem target = destination.getFile(remote.getPath());
            destination.getFileSystem().write(target, openInputStream(local), local.getContentType(), local.getSize(),
                    cancelable, listener);
            destination.invalidateParent(target.getPath());
            return true;
        } catch (FileException e) {
            e.printStackTrace();
        } catch (CancelledException e) {
            e.printStackTrace();
        }
        return false;
    }

    public LocationType getLocationType() {
        return locationType;
    }

    public int getLocationKey() {
        return locationKey;
    }

    public AbstractSearcher getFileSystem() {
        return fileSystem;
    }

    public boolean hasCachedList(FileItem folder) {
        return FileListCache.getInstance().hasList(folder);
    }

    /** The locations whose listings are kept in FileListCache (see LocationType.isAvailable). */
    public boolean isSlowToList(FileItem folder) {
        return LocationType.isAvailable(locationType, folder);
    }

    /**
     * Lists a folder of a slow location ahead of time, so that its item count is known.
     */
    public void loadDetails(FileItem folder) throws FileException {
        if (isSlowToList(folder) && !hasCachedList(folder)) {
            listFiles(folder);
        }
    }

    public synchronized String getDebugInfo() {
        return locationType.getName() + ":" + locationKey + " retain=" + retainCount + " open=" + openCount
                + " busy=" + busyCount + " connected=" + fileSystem.isConnected();
    }

    public synchronized PathState getPathState(String path) {
        PathState state = pathStates.get(path);
        if (state == null) {
            state = new PathState();
            pathStates.put(path, state);
        }
        return state;
    }

    public synchronized void setInitialized(String path, boolean initialized) {
        getPathState(path).initialized = initialized;
    }

    private void invalidateParent(String path) {
        String parentPath = PathUtils.parentPath(path);
        if (parentPath != null) {
            FileListCache.getInstance().invalidateKey(locationType, locationKey, parentPath);
        }
    }
}
