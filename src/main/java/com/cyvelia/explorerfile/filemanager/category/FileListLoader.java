package com.cyvelia.explorerfile.filemanager.category;

import android.content.Context;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.storage2.FileListCache;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

/**
 * Scans the main storage and the SD card for the files of the media libraries (images, audio,
 * video, documents). Each library's root listing, its folders that hold such files, goes into
 * FileListCache; the listener hears each library's file count and size.
 */
public class FileListLoader extends PriorityAsyncTask<Void, Void, HashMap<LocationType, FileListLoader.FileMeta>> {

    /**
     * The number and total size of one library's files.
     */
    public static class FileMeta {
        public int count;
        public long size;
    }

    public interface LoadListener {
        void onLoaded(HashMap<LocationType, FileMeta> fileMetas);
    }

    /** Paths, relative to a storage root, that are scanned although they lie in an excluded folder. */
    private static final Set<String> includedPaths = new HashSet<String>();

    private final Context context;
    private final LoadListener listener;

    private FileListLoader(Context context, LoadListener listener) {
        super(Priority.HIGH);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Starts a scan; the listener, if any, is called on the main thread when it ends.
     */
    public static FileListLoader load(Context context, LoadListener listener) {
        FileListLoader loader = new FileListLoader(context.getApplicationContext(), listener);
        loader.executeParallel();
        return loader;
    }

    /**
     * Waits for the scan to end; by then the root listings are in FileListCache.
     */
    public HashMap<LocationType, FileMeta> awaitResult() throws InterruptedException, ExecutionException {
        return get();
    }

    public static Set<String> getIncludedPaths() {
        return includedPaths;
    }

    /**
     * Drops the cached root listing of one library, or of every library when type is null; with
     * subfolders, the listings cached below it go too.
     */
    public static void clearCache(Context context, LocationType type, boolean subfolders) {
        for (LocationType mediaType : LocationType.getMediaTypes()) {
            if (type == null || type == mediaType) {
                if (subfolders) {
                    FileListCache.getInstance().invalidateKey(mediaType, 0, mediaType.getRootPath());
                } else {
                    FileListCache.getInstance().removeListForKey(mediaType, 0, mediaType.getRootPath());
                }
            }
        }
    }

    /**
     * What the scan found in one folder for one library.
     */
    private static class Folder {
        long size;
        long newest = -1;
        String newestName;
        boolean onSdCard;
    }

    @Override
    protected HashMap<LocationType, FileMeta> doInBackground(Void... params) {
        HashMap<LocationType, FileMeta> metas = new HashMap<LocationType, FileMeta>();
        HashMap<LocationType, TreeMap<File, Folder>> folders = new HashMap<LocationType, TreeMap<File, Folder>>();
        for (LocationType type : LocationType.getMediaTypes()) {
            metas.put(type, new FileMeta());
            folders.put(type, new TreeMap<File, Folder>(new PathComparator(this)));
        }

        String mainRoot = LocationType.MAINSTORAGE.getRootPath();
        String sdRoot = LocationType.SDCARD.getRootPath();
        if (mainRoot != null) {
            scan(new File(mainRoot), false, metas, folders);
        }
        if (sdRoot != null && !sdRoot.equals(mainRoot)) {
            scan(new File(sdRoot), true, metas, folders);
        }

        for (LocationType type : LocationType.getMediaTypes()) {
            CategoryFileSource fileSystem = new CategoryFileSource();
            fileSystem.configure(context, type, 0);
            List<FileItem> list = new ArrayList<FileItem>();
            for (java.util.Map.Entry<File, Folder> entry : folders.get(type).entrySet()) {
                CategoryFileItem item = (CategoryFileItem) fileSystem.createItem(entry.getKey(), entry.getValue().onSdCard);
                item.setSize(entry.getValue().size);
                item.setDisplayName(entry.getValue().newestName);
                list.add(item);
            }
            FileListCache.getInstance().putList(fileSystem.getFile(type.getRootPath()), list);
        }
        return metas;
    }

    /**
     * Walks the storage below root, leaving out the folders that the media scanner leaves out
     * (see CategoryFileItem.isExcludedPath).
     */
    private void scan(File root, boolean onSdCard, HashMap<LocationType, FileMeta> metas,
                      HashMap<LocationType, TreeMap<File, Folder>> folders) {
        HashMap<String, Boolean> excludedCache = new HashMap<String, Boolean>();
        ArrayDeque<File> pending = new ArrayDeque<File>();
        pending.push(root);
        while (!pending.isEmpty() && !isCancelled()) {
            File dir = pending.pop();
            File[] children = dir.listFiles();
            if (children == null) {
                continue;
            }
            // Pushed in reverse order, so the folders are walked in path order.
            Arrays.sort(children, new ReversePathComparator(this));
            for (File child : children) {
                if (CategoryFileItem.isExcludedPath(onSdCard, child, excludedCache)) {
                    continue;
                }
                if (child.isDirectory()) {
                    pending.push(child);
                    continue;
                }
                LocationType type = FileTypeRegistry.getKind(FileTypeRegistry.getCategory(PathUtils.extension(child.getName())));
                if (type == null || !metas.containsKey(type)) {
                    continue;
                }
                long length = child.length();
                FileMeta meta = metas.get(type);
                meta.count++;
                meta.size += length;

                Folder folder = folders.get(type).get(dir);
                if (folder == null) {
                    folder = new Folder();
                    folder.onSdCard = onSdCard;
                    folders.get(type).put(dir, folder);
                }
                folder.size += length;
                if (child.lastModified() > folder.newest) {
                    folder.newest = child.lastModified();
                    folder.newestName = child.getName();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(HashMap<LocationType, FileMeta> result) {
        if (listener != null) {
            listener.onLoaded(result);
        }
    }
}
