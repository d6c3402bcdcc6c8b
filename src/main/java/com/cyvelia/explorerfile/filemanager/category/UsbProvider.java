/*
 * Reaches a USB stick's file system through libaums, as held by UsbStorageManager, and maps paths
 * onto it. Each lookup walks the path from the file-system root, one name at a time, and a
 * UsbFileEntry keeps the UsbFile it found so later calls can skip that walk. The operations that
 * touch the tree are synchronized on the provider, so one instance runs them one at a time.
 * connect mounts the stick on a background task and reports through the callback; release unmounts
 * it, and isConnected just checks whether a file system is mounted.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.app.Activity;

import com.cyvelia.explorerfile.filemanager.UsbStorageManager;
import com.cyvelia.explorerfile.filemanager.async.Cancelable;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.exception.CancelledException;
import com.cyvelia.explorerfile.filemanager.exception.FileException;
import com.cyvelia.explorerfile.filemanager.i.ItemListListener;
import com.cyvelia.explorerfile.filemanager.i.ProgressListener;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * The file system of a USB stick read through libaums, as mounted by UsbStorageManager; connecting
 * mounts the stick, releasing unmounts it.
 */
public class UsbProvider extends AbstractSearcher {

    /**
     * Returns at once; the result comes later through MountTask and the callback.
     */
    @Override
    public void connect(Activity activity, android.support.v4.app.Fragment host, ConnectionCallbacks.Callback callback) {
        new MountTask(this, callback).execute();
    }

    @Override
    public boolean isConnected() {
        return UsbStorageManager.getInstance().getFileSystem() != null;
    }

    /**
     * Unmounting clears the file system, so isConnected becomes false.
     */
    @Override
    public void release() {
        UsbStorageManager.getInstance().unmount();
    }

    @Override
    void search(String path, String query, boolean showHidden, ItemListListener listener, Cancelable cancelable) {
        searchFolder(getFile(path), query, showHidden, listener, cancelable);
    }

    /** The file at path, or null. */
    private UsbFile findFile(String path) throws IOException {
        // The walk starts at the mounted root, which is null when nothing is mounted.
        UsbFile file = UsbStorageManager.getInstance().getFileSystem();
        // If the path yields no names, the root itself is returned.
        for (String name : PathUtils.splitPath(path)) {
            // Stops as soon as a step is missing or is a file rather than a folder, e.g.
            // "/a.txt/b" yields null.
            if (file == null || !file.isDirectory()) {
                return null;
            }
            UsbFile found = null;
            // Each step is a linear, case-sensitive match of the name against the folder's
            // children.
            for (UsbFile child : file.listFiles()) {
                if (name.equals(child.getName())) {
                    found = child;
                    break;
                }
            }
            file = found;
        }
        return file;
    }

    /**
     * Turns a missing or non-folder parent into an IOException, so callers handle one failure
     * path.
     */
    private UsbFile getParentFolder(String path) throws IOException {
        UsbFile parent = findFile(PathUtils.parentPath(path));
        if (parent == null || !parent.isDirectory()) {
            throw new IOException("No folder for " + path);
        }
        return parent;
    }

    /**
     * Prefers the UsbFile held by the entry and walks the path only when there is none; a missing
     * file becomes an IOException.
     */
    private UsbFile getUsbFile(FileItem item) throws IOException {
        UsbFile file = item instanceof UsbFileEntry ? ((UsbFileEntry) item).getUsbFile() : null;
        if (file == null) {
            file = findFile(item.getPath());
        }
        if (file == null) {
            throw new IOException("No file " + item.getPath());
        }
        return file;
    }

    /**
     * Never throws; a path that is missing, or that fails to read, gives an entry with no file.
     */
    @Override
    public synchronized FileItem getFile(String path) {
        try {
            return new UsbFileEntry(this, findFile(path), path);
        } catch (IOException e) {
            e.printStackTrace();
            return new UsbFileEntry(this, path);
        }
    }

    @Override
    public synchronized List<FileItem> listFiles(FileItem folder) throws FileException {
        Assert.assertTrue(folder.isDirectory());
        String path = folder.getPath();
        try {
            List<FileItem> list = new ArrayList<>();
            // Each child's path is the folder path joined with the name libaums reports.
            for (UsbFile file : getUsbFile(folder).listFiles()) {
                list.add(new UsbFileEntry(this, file, PathUtils.joinPath(path, file.getName())));
            }
            return list;
        } catch (IOException e) {
            throw new FileException(e);
        }
    }

    @Override
    public synchronized boolean createFile(String path) {
        try {
            // An existing path is refused with false rather than overwritten.
            if (findFile(path) != null) {
                return false;
            }
            getParentFolder(path).createFile(PathUtils.fileName(path));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public synchronized boolean makeDirectory(String path) {
        try {
            if (findFile(path) != null) {
                return false;
            }
            getParentFolder(path).createDirectory(PathUtils.fileName(path));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Moving and renaming are two separate steps; if the rename fails after the move, the file
     * stays moved under its old name.
     */
    @Override
    public synchronized boolean move(FileItem source, FileItem target, Cancelable cancelable, ProgressListener listener) {
        try {
            UsbFile file = getUsbFile(source);
            long size = source.getSize();
            // Items are moved only when the parent paths differ, and renamed only when the names
            // differ.
            if (!source.getParentPath().equals(target.getParentPath())) {
                file.moveTo(getParentFolder(target.getPath()));
            }
            if (!source.getName().equals(target.getName())) {
                file.setName(target.getName());
            }
            // Progress is reported once, as complete.
            if (listener != null) {
                listener.onProgress(size, size);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Streams from the source into a new file at the target; write closes both streams.
     */
    @Override
    public void copy(FileItem source, FileItem target, Cancelable cancelable, ProgressListener listener)
            throws CancelledException, FileException {
        write(target, openInputStream(source), source.getContentType(), source.getSize(), cancelable, listener);
    }

    @Override
    public boolean canRename(FileItem item) {
        return true;
    }

    /** Only an empty folder is deleted. */
    @Override
    public synchronized boolean delete(FileItem item) {
        try {
            UsbFile file = getUsbFile(item);
            // A folder with children is refused, so a folder can only be removed once it is empty.
            if (file.isDirectory() && file.listFiles().length > 0) {
                return false;
            }
            file.delete();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean supportsRecursiveDelete() {
        return false;
    }

    /**
     * Callers must check supportsRecursiveDelete first; this call always fails the assertion and
     * throws an assertion error.
     */
    @Override
    public boolean deleteRecursively(FileItem item) {
        Assert.fail("not support delete file recursively");
        return false;
    }

    @Override
    public synchronized InputStream openInputStream(FileItem item) throws FileException {
        try {
            return new UsbFileInputStream(getUsbFile(item));
        } catch (IOException e) {
            throw new FileException(e);
        }
    }

    /**
     * Only the file creation holds the provider lock; the copy itself runs outside it.
     */
    @Override
    public void write(FileItem target, InputStream input, String mimeType, long size, Cancelable cancelable,
                      ProgressListener listener) throws CancelledException, FileException {
        OutputStream output = null;
        try {
            UsbFile file;
            // Creates the target file in its parent folder; a missing parent becomes
            // FileException.
            synchronized (this) {
                file = getParentFolder(target.getPath()).createFile(target.getName());
            }
            // Buffers the writes so the copy does not hit the USB file for every small chunk.
            output = new BufferedOutputStream(new UsbFileOutputStream(file));
            StreamUtils.copyStreamWithProgress(input, output, size, cancelable, listener);
        } catch (IOException e) {
            throw new FileException(e);
        } finally {
            // The output is closed before the input, which flushes the buffered data into the USB
            // file.
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mounts the stick off the UI thread; the result is whether its file system could be read.
     */
    private static class MountTask extends PriorityAsyncTask<Void, Void, Boolean> {
        final UsbProvider provider;
        final ConnectionCallbacks.Callback callback;

        /**
         * Runs at the higher priority of PriorityAsyncTask.
         */
        MountTask(UsbProvider provider, ConnectionCallbacks.Callback callback) {
            super(PriorityAsyncTask.Priority.HIGHER);
            this.provider = provider;
            this.callback = callback;
        }

        /**
         * Mounts only when not yet mounted, then reads the state again, so a mount that fails
         * reports false.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            if (!this.provider.isConnected()) {
                UsbStorageManager.getInstance().mount(this.provider.getContext());
            }
            return this.provider.isConnected();
        }

        /**
         * Reports the start before the background work begins, unless no callback was given.
         */
        @Override
        protected void onPreExecute() {
            if (this.callback != null) {
                this.callback.onConnectionStarted();
            }
        }

        /**
         * Passes the mount result with no error object.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (this.callback != null) {
                this.callback.onResult(result, null);
            }
        }
    }
}
