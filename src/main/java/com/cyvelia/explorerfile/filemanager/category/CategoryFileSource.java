/*
 * Presents the files of one category as a file system over MediaStoreFileSystem. The category name
 * comes from the source's type and selects a shared filename filter, which the items it creates
 * normally carry, so folder listings and counts show only matching names. The root listing is
 * produced by FileListLoader and read from FileListCache, and delete and move keep that cached
 * root list in step by putting in edited copies. For folder thumbnails and orientation, the folder
 * is resolved first from the cached root list. A representative file is then chosen (the display
 * name, the newest match, or a fallback image for audio), and the request is delegated to the
 * superclass for that file.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.annotation.SuppressLint;

import com.cyvelia.explorerfile.filemanager.FileManagerApp;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.async.Cancelable;
import com.cyvelia.explorerfile.filemanager.i.ProgressListener;
import com.cyvelia.explorerfile.filemanager.storage2.FileListCache;
import com.cyvelia.explorerfile.filemanager.stream.StreamProvider;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class CategoryFileSource extends MediaStoreFileSystem {

    /**
     * Shared by all instances and filled once in the static block. Looking up a name that is not
     * registered yields null, and File.list and listFiles with a null filter accept every entry.
     */
    private static final Map<String, FilenameFilter> filtersByCategory = new HashMap<>();

    private String categoryName;

    /**
     * Computed on the first call and kept for all later calls.
     */
    public String getCategoryName() {
        if(categoryName == null)
            categoryName = FileTypeRegistry.getKindCategory(getType());

        return categoryName;
    }

    @Override
    public FileItem getFile(String configPath) {
        // The last argument is null here, while createItem passes a Boolean, so items built by
        // getFile leave that constructor value unset.
        return new CategoryFileItem(this, new File(configPath), filtersByCategory.get(this.getCategoryName()),null);
    }

    public FileItem createItem(File file, boolean hidden) {
        return new CategoryFileItem(this, file, filtersByCategory.get(this.getCategoryName()), Boolean.valueOf(hidden));
    }

    @Override
    public boolean delete(FileItem fileItem) {

        // Only an empty directory is dropped from the cached root list. The list is copied, edited
        // and put back rather than changed in place, and remove matches by absolute path through
        // CategoryFileItem.equals.
        if (fileItem.isDirectory() && listFiles(fileItem).size() == 0) {
            FileItem root = getFile(getType().getRootPath());
            List<FileItem> listOld = FileListCache.getInstance().getList(root);
            if (listOld != null) {
                //Remove item in list
                List<FileItem> listNew = new ArrayList<>(listOld);
                if (listNew.remove(fileItem)) {
                    FileListCache.getInstance().putList(root, listNew);
                }
            }
        }

        return super.delete(fileItem);
    }

    @Override
    public boolean move(FileItem source, FileItem target, Cancelable cancelable, ProgressListener progressListener) {
        boolean result = super.move(source, target, cancelable, progressListener);

        // A successful move within the same parent path is a rename. The cached root entry for the
        // source is swapped for a fresh item at the target path, appended to the end of the copy
        // so that its position changes. Moves to another folder leave the cache as it is.
        if (result && source.getParentPath().equals(target.getParentPath())) {
            FileItem root = getFile(getType().getRootPath());
            List<FileItem> listOld = FileListCache.getInstance().getList(root);

            if (listOld != null && listOld.contains(source)) {
                List<FileItem> listNew = new ArrayList<>(listOld);
                listNew.remove(source);
                listNew.add(getFile(target.getPath()));
                FileListCache.getInstance().putList(root, listNew);
            }
        }

        return result;
    }

    @Override
    public List<FileItem> listFiles(FileItem fileInfo) {

        // Because of the cast, the argument must be a CategoryFileItem; any other FileItem throws
        // ClassCastException.
        CategoryFileItem fileList = (CategoryFileItem) fileInfo;

        boolean noMedia = false;
        boolean isRootPath = PathUtils.isRootItem(fileInfo);
        List<FileItem> listFiles = new ArrayList<>();
        if (isRootPath) {
            try {
                // For the root, this blocks until the loader finishes and then returns whatever
                // the cache holds for that item. On interrupt or execution failure the stack trace
                // is printed and the empty list is returned.
                FileListLoader.load(getContext(), null).awaitResult();
                listFiles = FileListCache.getInstance().getList(fileInfo);

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }


        } else {
            // Each child takes the parent's isValid value as its fourth constructor argument and
            // the parent's filter, so a non-root listing shows only names in this category. A null
            // listing gives an empty list.
            noMedia = ((CategoryFileItem) fileInfo).isValid();
            File[] files = fileList.getFile().listFiles(fileList.resolveMimeType());
            if (files != null && files.length > 0) {
                for (File file : files) {
                    listFiles.add(new CategoryFileItem(this, file, fileList.resolveMimeType(), noMedia));
                }
            }

        }

        return listFiles;
    }

    @Override
    public String getThumbnailUri(FileItem fileItem) {
        // Only media kinds get a thumbnail URI: folders use the secondary form and files the
        // primary one.
        return !LocationType.isMediaKind(this.getType()) ? null : (fileItem.isDirectory() ? FileUtils.buildSecondaryUri(fileItem) : FileUtils.buildPrimaryUri(fileItem));
    }

    @Override
    public InputStream openThumbnailStream(String type, String configPath) {
        // A directory key resolves the folder to a representative item and streams that item's
        // thumbnail; when no such item is found, the fallback stream is returned.
        if (type != null && FileUtils.isDirectoryKey(type)) {
            // An entry from the cached root list is preferred, and getFile is used only when
            // the path is not in that list.
            CategoryFileItem fileItem = this.openBufferedFile(configPath);
            if (fileItem == null) {
                fileItem = (CategoryFileItem) this.getFile(configPath);
            }

            FileItem thumbnailItem = this.findThumbnailItem(fileItem);
            return thumbnailItem != null ? super.openThumbnailStream(type, thumbnailItem.getPath()) : StreamProvider.getFallbackStream();
        } else {
            return super.openThumbnailStream(type, configPath);
        }
    }

    @Override
    public int getOrientation(String type, String configPath) {
        if (type != null && FileUtils.isDirectoryKey(type)) {
            CategoryFileItem fileItem = this.openBufferedFile(configPath);
            if (fileItem == null) {
                fileItem = (CategoryFileItem) this.getFile(configPath);
            }

            FileItem thumbnailItem = this.findThumbnailItem(fileItem);
            // The orientation is 0 when the folder has no representative item.
            return thumbnailItem != null ? super.getOrientation(type, thumbnailItem.getPath()) : 0;
        } else {
            return super.getOrientation(type, configPath);
        }
    }

    /**
     * Linear search of the cached root list for an exact path match. Returns null when the path is
     * not found or the root list is not cached.
     */
    private CategoryFileItem openBufferedFile(String pathConfig) {
        CategoryFileItem bufferItem = (CategoryFileItem) this.getFile(this.getType().getRootPath());
        List<FileItem> fileList = FileListCache.getInstance().getList(bufferItem);
        if (fileList == null) {
            return null;
        }
        Iterator iterator = fileList.iterator();

        FileItem fileItem;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            fileItem = (FileItem) iterator.next();
        } while (!fileItem.getPath().equals(pathConfig));

        return (CategoryFileItem) fileItem;
    }

    public FileItem findThumbnailItem(FileItem item) {
        FileItem thumbnailItem = this.findLatestItem(item);
        // For audio, the newest track is kept only if it has album art; the probe stream is closed
        // at once and a close error is ignored. Without album art the first image in the folder is
        // used instead, which may be null.
        if (this.getType() == LocationType.AUDIO && thumbnailItem != null) {
            InputStream inputStream = loadAudioAlbumArt(thumbnailItem.getPath());
            if (inputStream == null) {
                thumbnailItem = this.findFirstImage(item);
            } else {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return thumbnailItem;
    }

    private FileItem findLatestItem(FileItem folder) {
        FilenameFilter filenameFilter = filtersByCategory.get(this.getCategoryName());
        File directory = ((CategoryFileItem) folder).getFile();
        String displayName = ((CategoryFileItem) folder).getDisplayName();
        boolean isValid = ((CategoryFileItem) folder).isValid();
        // The folder's display name is treated as a child file name, and when that file exists it
        // is returned without listing the directory. Items from openBufferedFile may carry one,
        // while items from getFile start with none.
        if (displayName != null) {
            File fileItem = new File(directory, displayName);
            if (fileItem.exists()) {
                return new CategoryFileItem(this, fileItem, filenameFilter, isValid);
            }
        }

        FileManagerApp.logDebug("WARN : GetFirstFileInfoFromDirectory ListFiles");
        File[] files = ((CategoryFileItem) folder).getFile().listFiles(filenameFilter);
        List<FileItem> listFiles = new ArrayList<>();
        // An unreadable or removed directory lists as null, which counts as empty.
        int length = files != null ? files.length : 0;

        for (int index = 0; index < length; ++index) {
            File f = files[index];
            listFiles.add(new CategoryFileItem(this, f, filenameFilter, isValid));
        }

        // The first entry in DateDown order is taken, and an empty or unreadable folder gives
        // null.
        List<FileItem> fileSorted = FileUtils.sortFiles(listFiles, FileSorter.forSortOrder("DateDown", false));
        FileItem latest = fileSorted != null && fileSorted.size() > 0 ? fileSorted.get(0) : null;
        return latest;
    }

    private FileItem findFirstImage(FileItem item) {
        // The Image filter is used whatever this source's category is. File.listFiles gives no
        // guaranteed order, so files[0] is simply the first entry returned.
        FilenameFilter resolver = filtersByCategory.get("Image");
        File[] files = ((CategoryFileItem) item).getFile().listFiles(resolver);
        return files != null && files.length > 0 ? new CategoryFileItem(this, files[0], resolver, ((CategoryFileItem) item).isValid()) : null;
    }

    static {
        // Eight categories are registered, each filter keyed by the same name it tests against.
        filtersByCategory.put("Image", new CategoryFilter("Image"));
        filtersByCategory.put("Video", new CategoryFilter("Video"));
        filtersByCategory.put("Audio", new CategoryFilter("Audio"));
        filtersByCategory.put("Text", new CategoryFilter("Text"));
        filtersByCategory.put("Presentation", new CategoryFilter("Presentation"));
        filtersByCategory.put("Spreadsheet", new CategoryFilter("Spreadsheet"));
        filtersByCategory.put("Archive", new CategoryFilter("Archive"));
        filtersByCategory.put("Document", new CategoryFilter("Document"));
    }

    static class CategoryFilter implements FilenameFilter {

        String category;

        public CategoryFilter(String category) {
            this.category = category;
        }

        @Override
        @SuppressLint("DefaultLocale")
        public boolean accept(File dir, String name) {
            // Names for which PathUtils.hasNoSeparator is false are rejected. The rest pass only
            // when FileTypeRegistry puts the extension from PathUtils.lowerExtension into this
            // filter's category. The dir argument is not used.
            return !PathUtils.hasNoSeparator(name) ? false : FileTypeRegistry.isInCategory(PathUtils.lowerExtension(name), category);
        }
    }

}
