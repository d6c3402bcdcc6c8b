/*
 * Represents one Google Drive item as a FileItem, backed by a Drive API File model and a path
 * string. Most getters read from that model when it is present and fall back to the path when it
 * is not. An entry without a model stands for the root only when its path is "/", which counts as
 * an existing, writable directory with the id "root". Ordering compares Drive ids, and the parent
 * link, when one is set, supplies the parent path.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.graphics.drawable.Drawable;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;

import junit.framework.Assert;

public class DriveFile extends FileItem {
    private DriveFile parent;
    private com.google.api.services.drive.model.File driveFile;
    private String path;
    private Long cachedModified;

    @Override
    public int compareTo(FileItem another) {
        return compareByFileId(another);
    }

    /**
     * Builds an entry with no parent and no Drive model; it exists only when the path is "/".
     */
    public DriveFile(GoogleDriveProvider googleDriveProvider, String path) {
        this(googleDriveProvider, null, null, path);
    }

    public DriveFile(GoogleDriveProvider googleDriveProvider,
                     DriveFile parent,com.google.api.services.drive.model.File file, String path) {
        super(googleDriveProvider);
        this.parent = parent;
        this.driveFile = file;
        this.path = path;
    }

    @Override
    protected Drawable loadIcon(boolean thumbnail) {
        Drawable d = FileTypeRegistry.getMimeIcon(getContext(), getContentType(), thumbnail);
        if (d != null)
            return d;
        return super.loadIcon(thumbnail);
    }

    @Override
    public boolean isDirectory() {
        // Besides the root, only models whose mime type is the Drive folder type count as
        // directories.
        return "/".equals(path)
                || driveFile != null && driveFile.getMimeType().equals("application/vnd.google-apps.folder");
    }

    @Override
    public String getFileId() {
        if (driveFile != null) {
            return driveFile.getId();
        } else if ("/".equals(path)) {
            return "root";
        }
        // Any other entry without a model gets its caller's name logged, and then Assert.fail
        // throws AssertionFailedError, so the null return is not reached; callers should check
        // exists() first.
        AnalyticsTracker.getInstance().logMessage("GDID:" + AnalyticsTracker.getCallerName());
        Assert.fail("getFileId called but file is not exists.");
        return null;
    }

    @Override
    public String getRawName() {
        return driveFile != null ? GoogleDriveProvider.getFileName(driveFile) : PathUtils.fileName(path);
    }

    @Override
    public String getRawPath() {
        return path;
    }

    @Override
    public String getRawParentPath() {
        // When a parent object was given, its path is used instead of one cut from this entry's
        // own path.
        return parent != null ? parent.getRawPath() : PathUtils.parentPath(path);
    }

    @Override
    public Long getLastModified() {
        // Only a non-null time is cached, so an item without an entry recomputes null on every
        // call.
        if (cachedModified == null)
            cachedModified = driveFile != null ? driveFile.getModifiedDate().getValue() : null;
        return cachedModified;
    }

    @Override
    public long getSize() {
        // Returns 0 when no size is known.
        return driveFile != null && driveFile.getFileSize() != null ? driveFile.getFileSize() : 0;
    }

    @Override
    public int getItemCount() {
        return getPosition();
    }

    @Override
    public boolean canRead() {
        // An entry without a model is never readable, not even the root.
        return driveFile != null && !driveFile.getLabels().getRestricted();
    }

    /** A file put in the trash by the user no longer stands in its folder. */
    @Override
    public boolean isVirtual() {
        return driveFile != null ? driveFile.getExplicitlyTrashed() : false;
    }

    @Override
    public boolean isHidden() {
        return driveFile != null ? driveFile.getLabels().getHidden() : false;
    }

    @Override
    public boolean exists() {
        return driveFile != null || "/".equals(path);
    }

    @Override
    public boolean hasItem() {
        return driveFile != null;
    }

    @Override
    public String getContentType(){
        return driveFile != null ? driveFile.getMimeType() : "";
    }

    @Override
    public boolean canWrite() {
        // Without a model only the root is writable; an item labelled trashed is read-only.
        if (driveFile == null) {
            return "/".equals(path);
        } else if (driveFile.getLabels().getTrashed()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashing follows the Drive model when there is one, otherwise the path string.
        return driveFile != null ? driveFile.hashCode() : path.hashCode();
    }

    public com.google.api.services.drive.model.File getDriveFile() {
        return driveFile;
    }

    public DriveFile getParent() {
        return parent;
    }

    public int compareByFileId(FileItem another) {
        try {
            // Any failure, such as a missing model on either side or an argument that is not a
            // DriveFile, is caught and yields -1, so this item then sorts before the other.
            return this.driveFile.getId()
                    .compareTo(((DriveFile) another).driveFile.getId());
        } catch (Exception ex) {
            return -1;
        }
    }

    @Override
    public boolean isSymlink() {
        return false;
    }

    public String getDownloadUrl() {
        return driveFile == null ? null : driveFile.getDownloadUrl();
    }

    public boolean isGoogleDoc() {
        String mime = getContentType();
        // Google-native types share the prefix application/vnd.google-apps., so this also holds
        // for folders, whose size text is therefore empty too.
        return mime != null && mime.startsWith("application/vnd.google-apps.");
    }

    @Override
    public String getSizeText() {
        // Google-native items show empty size text instead of the base class's size text.
        return isGoogleDoc() ? "" : super.getSizeText();
    }
}
