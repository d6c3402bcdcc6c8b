/*
 * Represents one path on the USB file system, together with the libaums UsbFile found there. A
 * null file means nothing exists at the path: existence and the read and write checks are false,
 * the size is zero, and the modification time is null. Path, name and parent are all derived from
 * the path string, and the content type is worked out once, in the constructor.
 */
package com.cyvelia.explorerfile.filemanager.category;

import com.github.mjdev.libaums.fs.UsbFile;

/**
 * One file or folder of the USB stick's file system. An item built from a path alone has no file
 * and does not exist.
 */
public class UsbFileEntry extends FileItem {
    /**
     * Null when nothing was found at the path; UsbProvider reuses a non-null file so it need not
     * walk the path again.
     */
    private UsbFile file;
    private String path;
    private String mimeType;

    /**
     * Builds an item with no file, so exists() is false.
     */
    public UsbFileEntry(UsbProvider provider, String path) {
        this(provider, null, path);
    }

    /**
     * The path is the full path the provider joined, not the name that libaums reports.
     */
    public UsbFileEntry(UsbProvider provider, UsbFile file, String path) {
        super(provider);
        this.file = file;
        this.path = path;
        // The content type is taken from getSafeName and falls back to the empty string, so
        // getContentType never returns null.
        String safeName = getSafeName();
        this.mimeType = safeName != null ? FileUtils.getMimeType(safeName) : null;
        if (this.mimeType == null) {
            this.mimeType = "";
        }
    }

    public UsbFile getUsbFile() {
        return this.file;
    }

    /**
     * Orders items by path string alone, so a folder and a file sort by path with no grouping.
     */
    @Override
    public int compareTo(FileItem other) {
        return getPath().compareTo(other.getPath());
    }

    /**
     * A path with no file is never a folder.
     */
    @Override
    public boolean isDirectory() {
        return this.file != null && this.file.isDirectory();
    }

    @Override
    public String getFileId() {
        return this.path;
    }

    @Override
    public String getContentType() {
        return this.mimeType;
    }

    @Override
    public Long getLastModified() {
        return this.file != null ? this.file.lastModified() : null;
    }

    /**
     * Folders and missing entries both report zero.
     */
    @Override
    public long getSize() {
        return this.file != null && !this.file.isDirectory() ? this.file.getLength() : 0;
    }

    @Override
    public int getItemCount() {
        return getPosition();
    }

    @Override
    public boolean canRead() {
        return this.file != null;
    }

    @Override
    public boolean canWrite() {
        return this.file != null;
    }

    @Override
    public boolean exists() {
        return this.file != null;
    }

    /**
     * A name that starts with a dot counts as hidden.
     */
    @Override
    public boolean isHidden() {
        return getName().startsWith(".");
    }

    @Override
    protected String getRawPath() {
        return this.path;
    }

    @Override
    protected String getRawParentPath() {
        return PathUtils.parentPath(this.path);
    }

    @Override
    protected String getRawName() {
        return PathUtils.fileName(this.path);
    }
}
