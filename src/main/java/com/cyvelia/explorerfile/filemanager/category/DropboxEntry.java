package com.cyvelia.explorerfile.filemanager.category;

import java.io.File;

/**
 * Can be path-only, with no metadata. It then reports no directory, size 0, an empty display name
 * and hasItem() and exists() false.
 */
public class DropboxEntry extends FileItem {

    private com.dropbox.client2.DropboxAPI.Entry entry ;
    private String path;
    private Long modifiedTime;

    @Override
    public int compareTo(FileItem another) {
        return compareByPath(another);
    }

    public DropboxEntry(DropboxFileSystem fs, String path) {
        super(fs);
        this.path = path;
    }

    public DropboxEntry(DropboxFileSystem fs, com.dropbox.client2.DropboxAPI.Entry entry) {
        super(fs);
        this.entry = entry;
        this.path = entry.path;
    }

    public void setEntry(com.dropbox.client2.DropboxAPI.Entry entry) {
        this.entry = entry;
        this.modifiedTime = null;
    }

    public com.dropbox.client2.DropboxAPI.Entry getEntry() {
        return entry;
    }

    @Override
    public boolean isVirtual() {
        return false;
    }

    @Override
    public boolean isDirectory() {
        return entry != null && entry.isDir;
    }

    @Override
    public String getFileId() {
        return path;
    }

    @Override
    public String getRawName() {
        // Without metadata, the name is the text after the last separator: "/a/b.txt" gives
        // "b.txt".
        return entry != null ? entry.fileName() : path.substring(path.lastIndexOf(File.separator) + 1);
    }

    @Override
    public String getRawPath() {
        return path;
    }

    @Override
    public String getRawParentPath() {
        return PathUtils.parentPath(path);
    }

    @Override
    public Long getLastModified() {
        // Cached on first call until setEntry brings new metadata. It stays null when there is no metadata.
        if (modifiedTime == null) {
            modifiedTime =
                    entry != null ? com.dropbox.client2.RESTUtility.parseDate(entry.modified).getTime() : null;
        }
        return modifiedTime;
    }

    @Override
    public long getSize() {
        return entry != null ? entry.bytes : 0;
    }

    @Override
    public int getItemCount() {
        return getPosition();
    }

    @Override
    public boolean exists() {
        return hasItem();
    }

    @Override
    public boolean canRead() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public String getContentType() {
        return entry != null ? entry.mimeType : "";
    }

    @Override
    public boolean hasItem() {
        // False without metadata, and also when entry.isDeleted is set.
        return entry != null && !entry.isDeleted;
    }

    public boolean isShared() {
        return entry != null ? entry.thumbExists : false;
    }

    @Override
    public int hashCode() {
        // Hashes the path, which stays the same before and after the metadata is loaded.
        return path.hashCode();
    }

    /**
     * Any non-DropboxEntry gives -1, so it sorts after this one.
     */
    public int compareByPath(FileItem another) {
        try {
            return path.compareTo(((DropboxEntry) another).path);
        } catch (ClassCastException e) {
            return -1;
        }
    }


}
