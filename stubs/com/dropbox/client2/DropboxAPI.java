/*
 * Unlike the real client, no request leaves the device: every call checks the session's link
 * state, maps the Dropbox path to a file under the local account folder, refuses paths that
 * resolve outside it, and builds Entry metadata from that file.
 */
package com.dropbox.client2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AbstractSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Dropbox v1 SDK's API (com.dropbox.client2.DropboxAPI), which can only talk to
 * Dropbox's own servers. The account's files are kept in a folder on this machine, named by the
 * system property "dropbox.stub.root" (default: "dropbox-stub" under java.io.tmpdir); Dropbox
 * paths ("/a/b.txt") are taken relative to it. Errors are those the real service answers with.
 */
public class DropboxAPI<SESS extends AbstractSession> {
    /** Used when a listing's file limit is 0 or less, as by the real service. */
    private static final int DEFAULT_FILE_LIMIT = 25000;
    private static final int BUFFER_SIZE = 64 * 1024;

    private final SESS session;
    private final File root;

    public DropboxAPI(SESS session) {
        if (session == null) {
            throw new IllegalArgumentException("session is null");
        }
        this.session = session;
        this.root = new File(System.getProperty("dropbox.stub.root",
                new File(System.getProperty("java.io.tmpdir"), "dropbox-stub").getPath()));
    }

    public SESS getSession() {
        return session;
    }

    /** The account is the folder: its name is the display name, its path gives the uid. */
    public Account accountInfo() throws DropboxException {
        File folder = rootFolder();
        String canonical;
        try {
            canonical = folder.getCanonicalPath();
        } catch (IOException e) {
            throw new DropboxException(e);
        }
        // The uid here is a hash of the local folder's canonical path, masked to be non-negative,
        // and only the name and uid are filled in. The real service returns the account's own uid
        // plus quota, country and referral fields.
        return new Account(folder.getName(), canonical.hashCode() & 0x7fffffffL);
    }

    /**
     * Metadata of path, with its children when list is set and it is a folder. A folder whose
     * listing still has the given hash answers 304. rev is not used: the folder keeps no history.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        File file = existing(path);
        Entry entry = toEntry(file);
        if (list && entry.isDir) {
            entry.hash = listingHash(file);
            if (hash != null && hash.equals(entry.hash)) {
                throw new DropboxServerException(304, "not modified: " + path);
            }
            File[] children = listChildren(file);
            if (children.length > (fileLimit > 0 ? fileLimit : DEFAULT_FILE_LIMIT)) {
                throw new DropboxServerException(406, "too many entries in " + path);
            }
            entry.contents = new ArrayList<Entry>();
            for (File child : children) {
                entry.contents.add(toEntry(child));
            }
        }
        return entry;
    }

    /** Entries under path whose names hold every word of query, ignoring case. */
    public List<Entry> search(String path, String query, int fileLimit, boolean includeDeleted)
            throws DropboxException {
        // includeDeleted is never read here, because delete removes files from disk. The real
        // service can also return deleted entries from a search.
        File dir = existing(path);
        String[] words = query.toLowerCase(Locale.US).trim().split("\\s+");
        int limit = fileLimit > 0 ? fileLimit : DEFAULT_FILE_LIMIT;
        List<Entry> found = new ArrayList<Entry>();
        List<File> pending = new ArrayList<File>();
        pending.add(dir);
        while (!pending.isEmpty() && found.size() < limit) {
            for (File child : listChildren(pending.remove(0))) {
                if (matches(child.getName().toLowerCase(Locale.US), words) && found.size() < limit) {
                    found.add(toEntry(child));
                }
                if (child.isDirectory()) {
                    pending.add(child);
                }
            }
        }
        return found;
    }

    public Entry createFolder(String path) throws DropboxException {
        File dir = resolve(path);
        if (dir.exists()) {
            throw new DropboxServerException(403, "already exists: " + path);
        }
        if (!dir.mkdirs()) {
            throw new DropboxException("cannot create folder " + path);
        }
        return toEntry(dir);
    }

    public void delete(String path) throws DropboxException {
        // This removes the file or folder from disk for good, and Entry.isDeleted is never set.
        // The real service keeps deleted entries restorable and can list them with isDeleted set.
        File file = existing(path);
        if (file.equals(rootFolder())) {
            throw new DropboxServerException(403, "cannot delete the root");
        }
        deleteTree(file);
    }

    public Entry move(String fromPath, String toPath) throws DropboxException {
        File from = existing(fromPath);
        File to = freeTarget(toPath);
        if (!from.renameTo(to)) {
            throw new DropboxException("cannot move " + fromPath + " to " + toPath);
        }
        return toEntry(to);
    }

    public Entry copy(String fromPath, String toPath) throws DropboxException {
        File from = existing(fromPath);
        File to = freeTarget(toPath);
        try {
            copyTree(from, to);
        } catch (IOException e) {
            deleteTree(to);
            throw new DropboxException(e);
        }
        return toEntry(to);
    }

    /** Reads the file's content; rev is not used, the folder keeps no history. */
    public InputStream getFileStream(String path, String rev) throws DropboxException {
        File file = existing(path);
        if (file.isDirectory()) {
            throw new DropboxServerException(404, "is a folder: " + path);
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new DropboxException(e);
        }
    }

    /** The image at path scaled down to fit size, encoded in format. */
    public InputStream getThumbnailStream(String path, ThumbSize size, ThumbFormat format)
            throws DropboxException {
        File file = existing(path);
        if (!hasThumbnail(file)) {
            throw new DropboxServerException(404, "no thumbnail for " + path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size.width || options.outHeight / (sample * 2) >= size.height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            throw new DropboxServerException(415, "not an image: " + path);
        }
        float scale = Math.min(1f, Math.min((float) size.width / bitmap.getWidth(),
                (float) size.height / bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(format.compressFormat, 90, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * Writes a new file from length bytes of is. An existing file is replaced when parentRev is
     * given, renamed around ("name (1).ext") when autoRename is set, and a conflict (409) otherwise.
     */
    public Entry putFile(String path, InputStream is, long length, String parentRev, boolean autoRename,
                         ProgressListener listener) throws DropboxException {
        File target = resolve(path);
        // Any non-null parentRev overwrites the file, whatever its value, and Entry carries no rev
        // to pass here. The real SDK compares parentRev with the file's latest rev and saves a
        // renamed conflicted copy when they differ.
        if (target.exists() && parentRev == null) {
            if (!autoRename) {
                throw new DropboxServerException(409, "conflict: " + path);
            }
            target = freeName(target);
        }
        return new FileUpload(target, is, length, listener).upload();
    }

    /** An upload that replaces any file at path; it starts with upload(). */
    public UploadRequest putFileOverwriteRequest(String path, InputStream is, long length,
                                                 ProgressListener listener) throws DropboxException {
        return new FileUpload(resolve(path), is, length, listener);
    }

    /** A started-on-demand upload that may be aborted from another thread or a progress callback. */
    public interface UploadRequest {
        void abort();

        Entry upload() throws DropboxException;
    }

    /** Metadata of a file or folder. */
    public static class Entry {
        public long bytes;
        /** Changes whenever a folder's listing changes; only in a folder's own listed metadata. */
        public String hash;
        public boolean isDir;
        /** Last change, in the format RESTUtility.parseDate reads. */
        public String modified;
        public String path;
        public String mimeType;
        public boolean thumbExists;
        public boolean isDeleted;
        /** Children of a listed folder, otherwise null. */
        public List<Entry> contents;

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    /** The signed-in account. */
    public static class Account {
        public final String displayName;
        public final long uid;

        Account(String displayName, long uid) {
            this.displayName = displayName;
            this.uid = uid;
        }
    }

    public enum ThumbSize {
        /**
         * Only the 128 by 128 icon size exists here. The real SDK's enum offers several more
         * sizes, such as 32x32, 64x64 and 256x256, plus best-fit sizes.
         */
        ICON_128x128(128, 128);

        final int width;
        final int height;

        ThumbSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum ThumbFormat {
        /**
         * Only JPEG exists here, while the real SDK also offers PNG.
         */
        JPEG(Bitmap.CompressFormat.JPEG);

        final Bitmap.CompressFormat compressFormat;

        ThumbFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
        }
    }

    /** Copies into a hidden file beside the target and renames it over the target when complete. */
    private class FileUpload implements UploadRequest {
        private final File target;
        private final InputStream in;
        private final long length;
        private final ProgressListener listener;
        private volatile boolean aborted;

        FileUpload(File target, InputStream in, long length, ProgressListener listener) {
            this.target = target;
            this.in = in;
            this.length = length;
            this.listener = listener;
        }

        @Override
        public void abort() {
            aborted = true;
        }

        @Override
        public Entry upload() throws DropboxException {
            assertLinked();
            File parent = target.getParentFile();
            if (!parent.isDirectory() && !parent.mkdirs()) {
                throw new DropboxException("cannot create folder " + parent);
            }
            if (target.isDirectory()) {
                throw new DropboxServerException(403, "is a folder: " + target);
            }
            File part = new File(parent, "." + target.getName() + ".upload");
            long done = 0;
            try {
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    while (done < length) {
                        if (aborted) {
                            throw new DropboxPartialFileException(done);
                        }
                        int n = in.read(buffer, 0, (int) Math.min(buffer.length, length - done));
                        if (n < 0) {
                            throw new DropboxPartialFileException(done);
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        if (listener != null) {
                            listener.onProgress(done, length);
                        }
                    }
                } finally {
                    out.close();
                }
                if (aborted) {
                    throw new DropboxPartialFileException(done);
                }
                if (target.exists() && !target.delete() || !part.renameTo(target)) {
                    throw new DropboxException("cannot write " + target);
                }
            } catch (IOException e) {
                throw new DropboxException(e);
            } finally {
                part.delete();
            }
            return toEntry(target);
        }
    }

    private void assertLinked() throws DropboxUnlinkedException {
        if (!session.isLinked()) {
            throw new DropboxUnlinkedException();
        }
    }

    private File rootFolder() throws DropboxException {
        assertLinked();
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new DropboxException("cannot create the account folder " + root);
        }
        return root;
    }

    /** The file for a Dropbox path; paths leaving the account folder are refused. */
    private File resolve(String path) throws DropboxException {
        File base = rootFolder();
        File file = new File(base, path == null ? "" : path);
        try {
            String canonicalBase = base.getCanonicalPath();
            String canonical = file.getCanonicalPath();
            if (!canonical.equals(canonicalBase) && !canonical.startsWith(canonicalBase + File.separator)) {
                throw new DropboxServerException(400, "bad path: " + path);
            }
            return new File(canonical);
        } catch (IOException e) {
            throw new DropboxException(e);
        }
    }

    private File existing(String path) throws DropboxException {
        File file = resolve(path);
        if (!file.exists()) {
            throw new DropboxServerException(404, "not found: " + path);
        }
        return file;
    }

    private File freeTarget(String path) throws DropboxException {
        File file = resolve(path);
        if (file.exists()) {
            throw new DropboxServerException(403, "already exists: " + path);
        }
        File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new DropboxException("cannot create folder for " + path);
        }
        return file;
    }

    private static File freeName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File candidate = file;
        for (int i = 1; candidate.exists(); i++) {
            candidate = new File(file.getParentFile(), base + " (" + i + ")" + ext);
        }
        return candidate;
    }

    private Entry toEntry(File file) throws DropboxException {
        String base;
        try {
            base = root.getCanonicalPath();
        } catch (IOException e) {
            throw new DropboxException(e);
        }
        Entry entry = new Entry();
        String relative = file.getPath().substring(base.length()).replace(File.separatorChar, '/');
        entry.path = relative.isEmpty() ? "/" : relative;
        entry.isDir = file.isDirectory();
        entry.modified = RESTUtility.formatDate(new Date(file.lastModified()));
        if (!entry.isDir) {
            entry.bytes = file.length();
            String mime = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
            entry.mimeType = mime != null ? mime : "application/octet-stream";
            entry.thumbExists = hasThumbnail(file);
        }
        return entry;
    }

    private static boolean hasThumbnail(File file) {
        String mime = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
        return file.isFile() && mime != null && mime.startsWith("image/");
    }

    private static String listingHash(File dir) {
        long hash = 17;
        for (File child : listChildren(dir)) {
            hash = hash * 31 + child.getName().hashCode();
            hash = hash * 31 + child.lastModified();
            hash = hash * 31 + (child.isDirectory() ? 1 : child.length());
        }
        return Long.toHexString(hash);
    }

    /** Children in name order, without the hidden files of unfinished uploads. */
    private static File[] listChildren(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return new File[0];
        }
        List<File> kept = new ArrayList<File>();
        for (File child : children) {
            if (!(child.getName().startsWith(".") && child.getName().endsWith(".upload"))) {
                kept.add(child);
            }
        }
        File[] sorted = kept.toArray(new File[0]);
        Arrays.sort(sorted);
        return sorted;
    }

    private static boolean matches(String name, String[] words) {
        for (String word : words) {
            if (!name.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static void deleteTree(File file) throws DropboxException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new DropboxException("cannot delete " + file);
        }
    }

    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.mkdirs()) {
                throw new IOException("cannot create " + to);
            }
            for (File child : listChildren(from)) {
                copyTree(child, new File(to, child.getName()));
            }
            return;
        }
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        to.setLastModified(from.lastModified());
    }
}
