package com.cyvelia.explorerfile.filemanager.category;

/**
 * What every file system's item tells about itself; FileItem builds its texts and icons on it.
 */
public interface Browsable {

    boolean isDirectory();

    /** The id that stays with the item on its file system: a path, a URI or a server id. */
    String getFileId();

    /** The MIME type that the file system gives, if any. */
    String getContentType();

    Long getLastModified();

    long getSize();

    /** Children of a folder; negative when unknown. */
    int getItemCount();

    boolean canRead();

    boolean canWrite();

    boolean exists();

    boolean isHidden();

    /** Whether the item was built from the server's record (not only from a path). */
    boolean hasItem();

    /** Whether the item stands for no real file, such as a path that is only typed in. */
    boolean isVirtual();

    boolean isSymlink();
}
