/*
 * Represents one remote path as a FileItem built from SFTP attributes, which supply the size,
 * directory flag, modification time and owner read/write bits. A missing attribute set makes the
 * item report that it does not exist. Symbolic links are resolved to their target's attributes at
 * construction through the given channel, while the item remembers that it was a link. Items are
 * ordered by comparing their path strings.
 */
package com.cyvelia.explorerfile.filemanager.category;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

public class SftpFile extends FileItem {
    private SftpATTRS attributes;
    private String path;
    private String mimeType;
    private boolean symlink;
    private Long modifiedTime;

    @Override
    public int compareTo(FileItem other) {
        return compareToFile(other);
    }

    /**
     * No attributes are passed, so the channel is never touched, exists() is false and the size is
     * 0.
     */
    public SftpFile(SftpFileSystem fileSystem, String path) {
        this(fileSystem, null, null, path);
    }

    public SftpFile(SftpFileSystem fileSystem, ChannelSftp channel, SftpATTRS attributes, String path) {
        super(fileSystem);
        this.attributes = attributes;
        this.path = path;
        initMimeType();
        // For a symbolic link, keep the attributes of the link target
        if (attributes != null && attributes.isLink()) {
            this.symlink = true;
            // If stat fails, the link's own attributes stay in place.
            try {
                this.attributes = channel.stat(path);
            } catch (SftpException e) {
            }
        }
    }

    /**
     * Falls back to an empty string when the safe name is null or has no known type, so
     * getContentType never returns null.
     */
    private void initMimeType() {
        String safeName = getSafeName();
        if (safeName != null) {
            this.mimeType = FileUtils.getMimeType(safeName);
            if (this.mimeType == null) {
                this.mimeType = "";
                return;
            }
            return;
        }
        this.mimeType = "";
    }

    @Override
    public boolean isDirectory() {
        return this.attributes != null && this.attributes.isDir();
    }

    @Override
    public boolean isSymlink() {
        return this.symlink;
    }

    @Override
    public String getFileId() {
        return this.path;
    }

    @Override
    public String getRawName() {
        return PathUtils.fileName(this.path);
    }

    @Override
    public String getRawPath() {
        return this.path;
    }

    @Override
    public String getRawParentPath() {
        return PathUtils.parentPath(this.path);
    }

    @Override
    public Long getLastModified() {
        // Converts seconds to milliseconds, so an mtime of 1,700,000,000 becomes
        // 1,700,000,000,000. The value is cached once computed; with no attributes it stays null.
        if (this.modifiedTime == null) {
            this.modifiedTime = this.attributes != null ? Long.valueOf(((long) this.attributes.getMTime()) * 1000) : null;
        }
        return this.modifiedTime;
    }

    @Override
    public long getSize() {
        return this.attributes != null ? this.attributes.getSize() : 0;
    }

    @Override
    public int getItemCount() {
        return getPosition();
    }

    @Override
    public boolean canRead() {
        // Octal 0400 here and 0200 in canWrite are the owner read and write bits of the Unix mode.
        return this.attributes != null && (this.attributes.getPermissions() & 0400) != 0;
    }

    @Override
    public boolean canWrite() {
        return this.attributes != null && (this.attributes.getPermissions() & 0200) != 0;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public String getContentType() {
        return this.mimeType;
    }

    @Override
    public boolean exists() {
        return this.attributes != null;
    }

    /**
     * Uses plain String order, so "/a/B" sorts before "/a/a"; an item that is not an SftpFile
     * makes this one sort first.
     */
    public int compareToFile(FileItem fileItem) {
        try {
            return this.path.compareTo(((SftpFile) fileItem).path);
        } catch (ClassCastException e) {
            return -1;
        }
    }
}
