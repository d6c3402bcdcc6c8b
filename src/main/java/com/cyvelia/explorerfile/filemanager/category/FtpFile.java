/*
 * Wraps one FTP listing entry and its full path so that a server entry can stand wherever the app
 * expects a FileItem. The entry is null when the item was built from a path alone, and every
 * attribute then falls back to an absent value: not a folder, not readable or writable, not a
 * link, size 0 and no timestamp. The MIME type is worked out once from the name when the item is
 * built and is kept from then on.
 */
package com.cyvelia.explorerfile.filemanager.category;

import org.apache.commons.net.ftp.FTPFile;

/**
 * One entry on an FTP server. An item built from a path alone has no entry and does not exist.
 */
public class FtpFile extends FileItem {
    private FTPFile entry;
    private String path;
    private String mimeType;

    public FtpFile(FtpProvider provider, String path) {
        this(provider, null, path);
    }

    public FtpFile(FtpProvider provider, FTPFile entry, String path) {
        super(provider);
        this.entry = entry;
        this.path = path;
        String safeName = getSafeName();
        // A null name skips the lookup, and a failed lookup becomes the empty string, so
        // getContentType never returns null.
        this.mimeType = safeName != null ? FileUtils.getMimeType(safeName) : null;
        if (this.mimeType == null) {
            this.mimeType = "";
        }
    }

    @Override
    public int compareTo(FileItem other) {
        // Items sort by full path, so the children of one folder sit together and two items
        // compare equal only when their paths match.
        return getPath().compareTo(other.getPath());
    }

    @Override
    public boolean isDirectory() {
        return this.entry != null && this.entry.isDirectory();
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
        // This is null rather than 0 when there is no entry or the server sent no timestamp, so
        // callers can tell an unknown time from the epoch.
        return this.entry != null && this.entry.getTimestamp() != null ? this.entry.getTimestamp().getTimeInMillis() : null;
    }

    @Override
    public long getSize() {
        // A missing entry and a zero or negative listed size are both reported as 0.
        return this.entry != null && this.entry.getSize() > 0 ? this.entry.getSize() : 0;
    }

    @Override
    public int getItemCount() {
        return getPosition();
    }

    @Override
    public boolean canRead() {
        return this.entry != null && this.entry.hasPermission(FTPFile.USER_ACCESS, FTPFile.READ_PERMISSION);
    }

    @Override
    public boolean canWrite() {
        return this.entry != null && this.entry.hasPermission(FTPFile.USER_ACCESS, FTPFile.WRITE_PERMISSION);
    }

    @Override
    public boolean exists() {
        return this.entry != null;
    }

    @Override
    public boolean isHidden() {
        // A name starting with a dot counts as hidden, following the Unix convention.
        return getName().startsWith(".");
    }

    @Override
    public boolean hasItem() {
        return this.entry != null;
    }

    @Override
    public boolean isVirtual() {
        return false;
    }

    @Override
    public boolean isSymlink() {
        return this.entry != null && this.entry.isSymbolicLink();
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
