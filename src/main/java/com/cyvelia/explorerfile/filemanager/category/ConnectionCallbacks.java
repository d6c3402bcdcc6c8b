/*
 * Declares what a file system provider offers: path lookup and listing, creating, moving, copying
 * and deleting, streams to read and write, thumbnails, and a connect, check and release lifecycle.
 * Callback reports when a connection attempt starts and how it ends.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.cyvelia.explorerfile.filemanager.async.Cancelable;
import com.cyvelia.explorerfile.filemanager.exception.CancelledException;
import com.cyvelia.explorerfile.filemanager.exception.FileException;
import com.cyvelia.explorerfile.filemanager.i.ProgressListener;

import java.io.InputStream;
import java.util.List;

/**
 * What a file system (a provider) does for the app; AbstractSearcher implements it and FileSource
 * hands the app's calls on to it.
 */
public interface ConnectionCallbacks {

    /** Told when a connection or login starts and when it ends. */
    interface Callback {
        void onConnectionStarted();

        /**
         * The data may be null, as ArchiveProvider passes.
         */
        void onResult(boolean success, Object data);
    }

    /**
     * May return an item for a path that does not exist; ArchiveProvider returns a bare node then.
     */
    FileItem getFile(String path);

    List<FileItem> listFiles(FileItem folder) throws FileException;

    boolean createFile(String path);

    boolean makeDirectory(String path);

    /**
     * Failure is a false return here, while copy reports failure by throwing.
     */
    boolean move(FileItem source, FileItem target, Cancelable cancelable, ProgressListener listener);

    void copy(FileItem source, FileItem target, Cancelable cancelable, ProgressListener listener)
            throws CancelledException, FileException;

    boolean canRename(FileItem item);

    boolean delete(FileItem item);

    /**
     * Tells callers whether deleteRecursively can remove a folder in one call.
     */
    boolean supportsRecursiveDelete();

    boolean deleteRecursively(FileItem item);

    InputStream openInputStream(FileItem item) throws FileException;

    void write(FileItem target, InputStream input, String mimeType, long size, Cancelable cancelable,
               ProgressListener listener) throws CancelledException, FileException;

    String getThumbnailUri(FileItem item);

    InputStream openThumbnailStream(String path, String id);

    int getOrientation(String path, String id);

    void connect(Activity activity, Fragment host, Callback callback);

    boolean isConnected();

    /**
     * ArchiveProvider writes pending changes back to its archive here.
     */
    void release();
}
