/*
 * Serves a zip archive as a browsable file system. openArchive reads the entries once into a tree
 * of DriveItemFile under a made-up root, creating parent folders the zip does not list. Every
 * lookup, listing, copy, move and delete walks that tree with findItem and never reads the zip.
 * Written files go to cache files kept in localFiles, and each tree change sets modified. On
 * release, a modified tree is written to a ".tmp" sibling by writeChildren and swapped in for the
 * archive; each file's bytes come from its local file or its original entry.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.app.Activity;

import com.cyvelia.explorerfile.filemanager.async.Cancelable;
import com.cyvelia.explorerfile.filemanager.exception.CancelledException;
import com.cyvelia.explorerfile.filemanager.exception.FileException;
import com.cyvelia.explorerfile.filemanager.i.ItemListListener;
import com.cyvelia.explorerfile.filemanager.i.ProgressListener;
import com.cyvelia.explorerfile.filemanager.storage2.CacheDirs;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A zip file shown as a file system. The entries are read once into a tree of DriveItemFile;
 * changes (new, copied, moved and deleted entries) are made to the tree, with the content of new
 * files kept in local files, and the zip is written anew when the provider is released.
 */
public class ArchiveProvider extends AbstractSearcher {
    /**
     * The zip on disk; update replaces it in place.
     */
    private File archiveFile;
    private boolean isTemp;
    /**
     * Open from openArchive until release nulls it; openItemStream reads unchanged entries from
     * it, so it must stay open until the tree is written.
     */
    private ZipFile zipFile;
    /**
     * Made up from an entry named by the separator; removeItem never removes it.
     */
    private DriveItemFile root;
    /**
     * Cleared by openArchive; release rewrites the archive only when it is set, and keeps a
     * temporary archive when it is set.
     */
    private boolean modified;
    /**
     * Keyed by node identity, so a node and its copy each have their own entry even though
     * copyItem points both at the same File.
     */
    private final Map<DriveItemFile, File> localFiles = new IdentityHashMap<>();

    /**
     * The entry name of a path inside the archive: no leading separator, and a trailing one for a
     * folder.
     */
    public static String buildUri(String path, boolean dir) {
        // The length check stops the root, whose stripped name is empty, from becoming a lone
        // separator.
        String name = PathUtils.stripLeadingSeparator(path);
        return dir && name.length() > 0 ? name + PathUtils.separator : name;
    }

    /** Reads the entries of the archive; a temporary archive is deleted on release unless changed. */
    void openArchive(File archive, boolean isTemp) throws IOException {
        this.archiveFile = archive;
        this.isTemp = isTemp;
        // Stays open after reading, to serve the content of unchanged entries.
        this.zipFile = new ZipFile(archive);
        this.root = new DriveItemFile(this, new ZipArchiveEntry(PathUtils.separator), null);
        Map<String, DriveItemFile> folders = new HashMap<>();
        // Keyed by normalized path, with the root under the separator, so getFolder's climb ends
        // at the root.
        folders.put(PathUtils.separator, this.root);
        // Entries come in the zip's own order, where a file may come before its folder; getFolder
        // creates missing parents on demand.
        for (Enumeration<ZipArchiveEntry> entries = this.zipFile.getEntries(); entries.hasMoreElements(); ) {
            ZipArchiveEntry entry = entries.nextElement();
            String path = PathUtils.normalizePath(entry.getName());
            // A folder entry whose path getFolder already made up, or a repeated path, is skipped,
            // so the made-up node stands for it.
            if (folders.containsKey(path)) {
                continue;
            }
            DriveItemFile parent = getFolder(folders, PathUtils.parentPath(path));
            DriveItemFile item = new DriveItemFile(this, entry, parent);
            parent.getChildren().add(item);
            // Only folders are indexed; files are reached through their parent's children.
            if (item.isDirectory()) {
                folders.put(path, item);
            }
        }
        this.modified = false;
    }

    /** Folders that the archive holds no entry for are made up. */
    private DriveItemFile getFolder(Map<String, DriveItemFile> folders, String path) {
        // Climbs parentPath until it reaches a path already in the map, creating and linking each
        // missing folder on the way down.
        DriveItemFile folder = folders.get(path);
        if (folder == null) {
            DriveItemFile parent = getFolder(folders, PathUtils.parentPath(path));
            // The name gets a trailing separator through buildUri, as folder entries have.
            folder = new DriveItemFile(this, new ZipArchiveEntry(buildUri(path, true)), parent);
            parent.getChildren().add(folder);
            folders.put(path, folder);
        }
        return folder;
    }

    public boolean isModified() {
        return this.modified;
    }

    /** The item of the tree at path, or null. */
    private DriveItemFile findItem(String path) {
        DriveItemFile item = this.root;
        // Walks one name per level from the root; empty names are skipped, so the root's own path
        // returns the root.
        for (String name : PathUtils.splitPath(path)) {
            // A missing name ends the walk; if the last name is missing, the loop ends with null
            // anyway.
            if (item == null) {
                return null;
            }
            if (name.length() > 0) {
                item = item.findChild(name);
            }
        }
        return item;
    }

    private DriveItemFile findParent(String path) {
        DriveItemFile parent = findItem(PathUtils.parentPath(path));
        return parent != null && parent.isDirectory() ? parent : null;
    }

    /** Puts a copy of item (and of all it holds) into parent under name. */
    private DriveItemFile copyItem(DriveItemFile item, DriveItemFile parent, String name) {
        // The copy shares the source's ZipArchiveEntry, so an unchanged file's bytes are still
        // read from the original entry, while setFileName gives it the new name that writeChildren
        // uses.
        DriveItemFile copy = new DriveItemFile(this, item.getItem(), parent);
        copy.setFileName(name);
        // A file written since opening has its content in a local file; the copy uses the same
        // file.
        File localFile = this.localFiles.get(item);
        if (localFile != null) {
            this.localFiles.put(copy, localFile);
            copy.setLocalFile(localFile);
        }
        if (item.getChildren() != null) {
            for (DriveItemFile child : new ArrayList<>(item.getChildren())) {
                copyItem(child, copy, child.getName());
            }
        }
        // The copy is attached to parent only after its whole subtree is built.
        parent.addChild(copy);
        return copy;
    }

    private boolean removeItem(DriveItemFile item) {
        // The root, and any item whose parent folder is not found, are refused and leave the flag
        // unchanged.
        DriveItemFile parent = findParent(item.getPath());
        if (parent == null || item == this.root) {
            return false;
        }
        parent.removeChild(item);
        this.modified = true;
        return true;
    }

    @Override
    public void connect(Activity activity, android.support.v4.app.Fragment host, ConnectionCallbacks.Callback callback) {
        // The archive was read when the provider was made
        callback.onConnectionStarted();
        // Succeeds at once with no data.
        callback.onResult(true, null);
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    /** Writes the changed archive back, then closes it. */
    @Override
    public synchronized void release() {
        // Already released or never opened: nothing to do.
        if (this.zipFile == null) {
            return;
        }
        try {
            if (this.modified) {
                update();
            }
        } catch (IOException e) {
            // A failed rewrite is only printed; the finally still closes the zip and clears the
            // field.
            e.printStackTrace();
        } finally {
            ZipFile.closeQuietly(this.zipFile);
            this.zipFile = null;
        }
        // An unchanged temporary archive is removed; a changed one is kept, as it now holds the
        // changes.
        if (this.isTemp && !this.modified) {
            this.archiveFile.delete();
        }
    }

    private void update() throws IOException {
        // The new zip is written beside the archive, so the later rename stays in one folder.
        File newFile = new File(this.archiveFile.getParentFile(), this.archiveFile.getName() + ".tmp");
        ZipArchiveOutputStream zip = new ZipArchiveOutputStream(new BufferedOutputStream(new FileOutputStream(newFile)));
        try {
            // Only the root's descendants get entries; the root itself is not written.
            writeChildren(zip, this.root);
        } finally {
            zip.close();
        }
        // Closed only after writing, since writeChildren read unchanged entries from it; it must
        // be closed before the old file is deleted.
        this.zipFile.close();
        // The old archive is deleted first so the rename has a free name; if either step fails, an
        // IOException is thrown and the local files are kept.
        if (!this.archiveFile.delete() || !newFile.renameTo(this.archiveFile)) {
            throw new IOException("Can't replace " + this.archiveFile);
        }
        for (File localFile : this.localFiles.values()) {
            localFile.delete();
        }
    }

    private void writeChildren(ZipArchiveOutputStream zip, DriveItemFile folder) throws IOException {
        for (DriveItemFile item : folder.getChildren()) {
            // The name is rebuilt from the node's current path, so moved and copied nodes are
            // written under their new names.
            ZipArchiveEntry entry = new ZipArchiveEntry(buildUri(item.getPath(), item.isDirectory()));
            Long time = item.getLastModified();
            // A null or negative time leaves the entry's default time.
            if (time != null && time >= 0) {
                entry.setTime(time);
            }
            zip.putArchiveEntry(entry);
            // Folder entries carry no data but are still opened and closed like files.
            if (!item.isDirectory()) {
                InputStream input = openItemStream(item);
                try {
                    StreamUtils.copyStream(input, zip);
                } finally {
                    input.close();
                }
            }
            zip.closeArchiveEntry();
            if (item.isDirectory()) {
                // Depth first: each folder's entry comes before its contents.
                writeChildren(zip, item);
            }
        }
    }

    private InputStream openItemStream(DriveItemFile item) throws IOException {
        File localFile = this.localFiles.get(item);
        // Content written since opening comes from the local file; all else comes from the
        // original entry, which needs zipFile to be open.
        return localFile != null ? new FileInputStream(localFile) : this.zipFile.getInputStream(item.getItem());
    }

    @Override
    void search(String path, String query, boolean showHidden, ItemListListener listener, Cancelable cancelable) {
        // getFile returns a bare node for a missing path, so the search still gets an item to
        // start from.
        searchFolder(getFile(path), query, showHidden, listener, cancelable);
    }

    @Override
    public synchronized FileItem getFile(String path) {
        DriveItemFile item = findItem(path);
        // A path not in the tree gives a new node that is not added to it.
        return item != null ? item : new DriveItemFile(this, path);
    }

    @Override
    public synchronized List<FileItem> listFiles(FileItem folder) throws FileException {
        DriveItemFile item = findItem(folder.getPath());
        if (item == null || !item.isDirectory()) {
            throw new FileException("No folder " + folder.getPath());
        }
        // A new list, so the caller and later tree changes do not affect each other.
        return new ArrayList<FileItem>(item.getChildren());
    }

    @Override
    public boolean createFile(String path) {
        try {
            // An empty file, written like any other with size 0 and no cancel or progress; either
            // exception becomes false.
            write(new DriveItemFile(this, path), new ByteArrayInputStream(new byte[0]), null, 0, null, null);
            return true;
        } catch (CancelledException e) {
            e.printStackTrace();
        } catch (FileException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public synchronized boolean makeDirectory(String path) {
        DriveItemFile parent = findParent(path);
        // Refused when the parent is missing or is a file, or when the path already exists.
        if (parent == null || findItem(path) != null) {
            return false;
        }
        ZipArchiveEntry entry = new ZipArchiveEntry(buildUri(path, true));
        // Given the current time so that writeChildren stores it.
        entry.setTime(System.currentTimeMillis());
        parent.addChild(new DriveItemFile(this, entry, parent));
        this.modified = true;
        return true;
    }

    @Override
    public synchronized boolean move(FileItem source, FileItem target, Cancelable cancelable, ProgressListener listener) {
        DriveItemFile item = findItem(source.getPath());
        DriveItemFile parent = findParent(target.getPath());
        // The source must exist and the target must not.
        if (item == null || parent == null || findItem(target.getPath()) != null) {
            return false;
        }
        long size = item.getSize();
        // A move is a copy under the target's name followed by removal of the source; removeItem
        // sets the modified flag.
        copyItem(item, parent, target.getName());
        removeItem(item);
        if (listener != null) {
            // Progress is given once, as complete.
            listener.onProgress(size, size);
        }
        return true;
    }

    @Override
    public synchronized void copy(FileItem source, FileItem target, Cancelable cancelable, ProgressListener listener)
            throws CancelledException, FileException {
        DriveItemFile item = findItem(source.getPath());
        DriveItemFile parent = findParent(target.getPath());
        if (item == null || parent == null) {
            throw new FileException("Can't copy " + source.getPath());
        }
        long size = item.getSize();
        copyItem(item, parent, target.getName());
        // copyItem does not set the flag, so it is set here.
        this.modified = true;
        if (listener != null) {
            listener.onProgress(size, size);
        }
    }

    @Override
    public boolean canRename(FileItem item) {
        return true;
    }

    /** Only an empty folder is deleted. */
    @Override
    public synchronized boolean delete(FileItem item) {
        DriveItemFile found = findItem(item.getPath());
        // Passes only when the item has no children or an empty child list.
        if (found == null || found.getChildren() != null && !found.getChildren().isEmpty()) {
            return false;
        }
        return removeItem(found);
    }

    @Override
    public boolean supportsRecursiveDelete() {
        return true;
    }

    @Override
    public synchronized boolean deleteRecursively(FileItem item) {
        DriveItemFile found = findItem(item.getPath());
        // Removing the node drops its whole subtree from what update writes.
        return found != null && removeItem(found);
    }

    @Override
    public synchronized InputStream openInputStream(FileItem item) throws FileException {
        DriveItemFile found = findItem(item.getPath());
        if (found == null || found.isDirectory()) {
            throw new FileException("No file " + item.getPath());
        }
        try {
            return openItemStream(found);
        } catch (IOException e) {
            // Wraps the IOException from creating either stream.
            throw new FileException(e);
        }
    }

    /** The content is kept in a local file until the archive is written. */
    @Override
    public synchronized void write(FileItem target, InputStream input, String mimeType, long size, Cancelable cancelable,
                      ProgressListener listener) throws CancelledException, FileException {
        OutputStream output = null;
        try {
            DriveItemFile parent = findParent(target.getPath());
            if (parent == null) {
                throw new FileException("No folder for " + target.getPath());
            }
            // The content goes into a temporary file in the location's cache folder until the
            // archive is rewritten.
            File localFile = File.createTempFile("entry", null, CacheDirs.getLocationDir(getContext(), getType(), getDepth()));
            output = new BufferedOutputStream(new FileOutputStream(localFile));
            // May throw CancelledException when the cancelable asks to stop.
            StreamUtils.copyStreamWithProgress(input, output, size, cancelable, listener);
            output.close();
            // Closed before the node is linked to the file; nulled so the finally does not close
            // it again.
            output = null;
            DriveItemFile item = new DriveItemFile(this, new ZipArchiveEntry(buildUri(target.getPath(), false)), parent);
            // Recorded so openItemStream and update read from this file.
            this.localFiles.put(item, localFile);
            item.setLocalFile(localFile);
            parent.addChild(item);
            this.modified = true;
        } catch (IOException e) {
            throw new FileException(e);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                // The caller's input is closed here, whether the write succeeded or failed.
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
