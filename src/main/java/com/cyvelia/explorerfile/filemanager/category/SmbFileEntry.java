/*
 * Holds a snapshot of one SMB file or folder for the file manager. The SmbFile constructor reads
 * every attribute once from jcifs and keeps it in fields, so the getters answer without contacting
 * the server and do not see later changes. The path constructor keeps only the path, leaving flags
 * false and numbers zero. Entries order by their path string.
 */
package com.cyvelia.explorerfile.filemanager.category;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import com.cyvelia.explorerfile.filemanager.LocationType;

import java.io.File;

public class SmbFileEntry extends FileItem {
    private String owner;
    private boolean directory;
    private String name;
    private String url;
    private boolean readable;
    private boolean writable;
    private boolean exists;
    private boolean hidden;
    private long lastModified;
    private long size;
    private String host;


    @Override
    public int compareTo(FileItem o) {
        return compareName(o);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Fallback used when no SmbFile could be built: name holds the given path and every other
     * field keeps its default.
     */
    public SmbFileEntry(SmbFileSystem smbFileSystem, String path) {
        super(smbFileSystem);
        this.name = path;
    }

    /**
     * Each jcifs query here may contact the server and throw SmbException, which aborts
     * construction.
     */
    public SmbFileEntry(SmbFileSystem smbFileSystem, SmbFile smbFile) throws SmbException {
        super(smbFileSystem);
        this.directory = smbFile.isDirectory();
        this.name = toPath(smbFile);
        this.url = smbFile.getURL().toString();
        this.readable = smbFile.canRead();
        this.writable = smbFile.canWrite();
        this.exists = smbFile.exists();
        this.hidden = smbFile.isHidden();
        this.lastModified = smbFile.lastModified();
        this.host = smbFile.getURL().getHost();
        this.size = smbFile.length();
        resolveOwner();
    }

    /**
     * Strips the scheme prefix, then keeps everything from the first "/" on, dropping the server
     * part: "<prefix>://server/share/a.txt" becomes "server/share/a.txt" and then "/share/a.txt"
     * before normalizing. An empty remainder becomes File.separator.
     */
    private String toPath(SmbFile smbFile) {
        String path = smbFile.getPath().replace(LocationType.SMB.getPrefix() + "://", "");
        return path.isEmpty() ? File.separator : PathUtils.normalizePath(path.substring(path.indexOf("/")));
    }

    /**
     * Stores the MIME type guessed from the safe name in owner, using "" when no type is found.
     * owner stays null when there is no safe name.
     */
    private void resolveOwner() {
        String safeName = getSafeName();
        if (safeName != null) {
            this.owner = FileUtils.getMimeType(safeName);
            if (this.owner == null) {
                this.owner = "";
            }
        }
    }

    @Override
    public boolean isDirectory() {
        return this.directory;
    }

    @Override
    public String getFileId() {
        return this.url;
    }

    @Override
    public String getRawName() {
        return PathUtils.fileName(this.name);
    }

    @Override
    public String getRawPath() {
        return this.name;
    }

    @Override
    public String getRawParentPath() {
        return PathUtils.parentPath(this.name);
    }

    @Override
    public Long getLastModified() {
        return this.lastModified;
    }

    @Override
    public long getSize() {
        return this.size;
    }

    @Override
    public int getItemCount() {
        return getPosition();
    }

    @Override
    public boolean exists() {
        return this.readable;
    }

    @Override
    public boolean canRead() {
        return this.writable;
    }

    @Override
    public boolean canWrite() {
        return this.writable;
    }

    @Override
    public boolean isHidden() {
        return this.hidden;
    }

    @Override
    public String getContentType() {
        return this.owner;
    }

    @Override
    public boolean hasItem() {
        return this.exists;
    }

    /**
     * Compares raw paths as strings. Any item that is not an SmbFileEntry makes this entry compare
     * as smaller (-1).
     */
    public int compareName(FileItem smbFileEntry) {
        int i = -1;
        try {
            return this.name.compareTo(((SmbFileEntry) smbFileEntry).name);
        } catch (ClassCastException e) {
            return i;
        }
    }

    @Override
    public boolean isVirtual() {
        return false;
    }
}
