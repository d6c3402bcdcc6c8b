/*
 * Provides file operations on a remote SMB share through jcifs. Every path is resolved by
 * appending it to a base URL that LogonTask sets after a successful NTLM logon, so connect must
 * finish before listing, reading, writing, moving or deleting. Reads go through SmbInputStream
 * over a random-access file, and checked errors leave as unchecked exceptions via sneakyThrow.
 * SmbConnectionStore keeps saved connections in shared preferences, with passwords encrypted by
 * the shared cipher. Its connect runs a LogonTask whose callback saves the details only when the
 * logon succeeds.
 */
package com.cyvelia.explorerfile.filemanager.category;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;
import jcifs.smb.SmbRandomAccessFile;
import jcifs.smb.SmbSession;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.async.Cancelable;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.i.ConnectionListener;
import com.cyvelia.explorerfile.filemanager.i.ItemListListener;
import com.cyvelia.explorerfile.filemanager.i.ProgressListener;
import com.cyvelia.explorerfile.filemanager.exception.AccessDeniedException;
import com.cyvelia.explorerfile.filemanager.exception.FileException;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class SmbFileSystem extends AbstractSearcher {
    private String baseUrl;
    private boolean connected;
    /**
     * Shared by LogonTask, which decrypts stored passwords, and SmbConnectionStore.saveConnection,
     * which encrypts them, so both sides use the same key.
     */
    static TripleDesCipher cipher = new TripleDesCipher("CIPHER_KEY_PLACEHOLDER");
    static SmbConnectionStore instance;

    @Override
    public FileItem getFile(String path) {
        return toSmbFile(path);
    }

    /**
     * Lazily creates one store for the process. It keeps the application context rather than the
     * caller's, so no activity is held.
     */
    public static SmbConnectionStore getInstance(Context context) {
        if (instance == null) {
            instance = new SmbConnectionStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Called only by LogonTask after a successful logon. resolveUrl prefixes every path with this
     * value, so file operations depend on connect having finished.
     */
    void setBaseUrl(String url) {
        baseUrl = url;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void release() {

    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Logs on with the connection saved at slot getDepth(); the task reads the details from
     * preferences and reports through the callback. An exception from starting the task is only
     * printed, and the callback then hears nothing.
     */
    @Override
    public void connect(Activity activity, android.support.v4.app.Fragment fragmentManager, ConnectionCallbacks.Callback callback) {
        try {
            new LogonTask(getContext(), this, callback, getDepth()).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getThumbnailUri(FileItem smbFileEntry) {
        // Only entries whose MIME group is "Image" get a thumbnail URI; all others get null.
        if ("Image".equals(smbFileEntry.getMimeType())) {
            return FileUtils.buildPrimaryUri(smbFileEntry);
        }
        return null;
    }

    /**
     * The scheme is ignored. Returns null when not connected or when opening the file fails.
     */
    @Override
    public InputStream openThumbnailStream(String scheme, String path) {
        if (isConnected()) {
            try {
                return openInputStream(toSmbFile(path));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public int getOrientation(String scheme, String path) {
        return -1;
    }

    public SmbFileEntry toSmbFile(String path) {
        // A null path is only logged with the two calling frames; it is not rejected.
        if (path == null) {
            AnalyticsTracker.getInstance().logMessage("SMBGFI!!!:" + AnalyticsTracker.getCallerInfo(1) + ":"
                    + AnalyticsTracker.getCallerInfo(2));
        }
        try {
            return new SmbFileEntry(this, new SmbFile(resolveUrl(path)));
        } catch (SmbException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // If jcifs cannot build or query the file, a bare entry holding just the path is returned.
        // Callers therefore always get an entry, but it reports zero size and every flag false.
        return new SmbFileEntry(this, path);
    }

    @Override
    public List<FileItem> listFiles(FileItem smbFileEntry) {
        try {
            // A non-directory fails this assertion; the outer Throwable handler rethrows that
            // error unchanged.
            Assert.assertTrue(smbFileEntry.isDirectory());
            try {
                // jcifs needs a directory URL to end with a separator before it can list the
                // children.
                SmbFile smbFile = new SmbFile(resolveUrl(smbFileEntry.getPath() + File.separator));
                List<FileItem> files = new ArrayList<FileItem>();
                SmbFile[] children = smbFile.listFiles();
                if (children != null) {
                    for (SmbFile child : children) {
                        files.add(new SmbFileEntry(this, child));
                    }
                }
                return files;
            } catch (MalformedURLException e) {
                throw new FileException(e);
            } catch (SmbAuthException e) {
                // Only an access-denied status becomes AccessDeniedException. Other auth failures
                // and SMB errors become FileException, and all are rethrown unchecked.
                if (e.getNtStatus() == SmbException.NT_STATUS_ACCESS_DENIED) {
                    throw new AccessDeniedException(e);
                }
                throw new FileException(e);
            } catch (SmbException e) {
                throw new FileException(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public boolean createFile(String path) {
        try {
            new SmbFile(resolveUrl(path)).createNewFile();
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (SmbException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean makeDirectory(String path) {
        try {
            new SmbFile(resolveUrl(path)).mkdir();
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (SmbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * dst must not exist yet, and a directory source gets a trailing separator on the target URL.
     * The rename happens on the server in one step, so progress is reported once as complete,
     * using the source length for both values. Errors are printed and give false.
     */
    @Override
    public boolean move(FileItem src, FileItem dst, Cancelable cancelable, ProgressListener progressListener) {
        Assert.assertFalse(dst.hasItem());
        try {
            String path;
            SmbFile smbFile = new SmbFile(resolveUrl(src.getPath()));
            String dstPath = dst.getPath();
            if (smbFile.isDirectory() && !dstPath.endsWith(File.separator)) {
                path = dstPath + File.separator;
            } else {
                path = dstPath;
            }
            SmbFile target = new SmbFile(resolveUrl(path));
            long size = smbFile.length();
            smbFile.renameTo(target);
            if (progressListener != null) {
                progressListener.onProgress(size, size);
            }
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (SmbException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean canRename(FileItem smbFileEntry) {
        return true;
    }

    @Override
    public void copy(FileItem src, FileItem dst, Cancelable cancelable, ProgressListener progressListener) {
        write(dst, openInputStream(src), src.getContentType(), src.getSize(), cancelable, progressListener);
    }

    @Override
    public boolean delete(FileItem smbFileEntry) {
        try {
            SmbFile smbFile;
            if (smbFileEntry.isDirectory()) {
                smbFile = new SmbFile(resolveUrl(smbFileEntry.getPath() + File.separator));
                // only empty directories are deleted
                if (smbFile.listFiles().length > 0) {
                    return false;
                }
            } else {
                smbFile = new SmbFile(resolveUrl(smbFileEntry.getPath()));
            }
            smbFile.delete();
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (SmbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Callers see this as false and use delete instead, which removes only empty directories.
     */
    @Override
    public boolean supportsRecursiveDelete() {
        return false;
    }

    /**
     * Fails with AssertionFailedError every time; the return is never reached.
     */
    @Override
    public boolean deleteRecursively(FileItem smbFileEntry) {
        Assert.fail("not support delete file recursively");
        return false;
    }

    /**
     * Reads the file at baseUrl plus the entry path. Open failures surface as an unchecked
     * FileException.
     */
    @Override
    public InputStream openInputStream(FileItem smbFileEntry) {
        return SmbInputStream.open(resolveUrl(smbFileEntry.getPath()));
    }

    /**
     * dst must not exist. The finally block closes the output stream and then the input stream,
     * whether or not the copy succeeded. An IOException from either close is only printed; one
     * from opening or copying becomes FileException and is rethrown unchecked.
     */
    @Override
    public void write(FileItem smbFileEntry, InputStream inputStream, String name, long size, Cancelable cancelable, ProgressListener progressListener) {
        try {
            Assert.assertFalse(smbFileEntry.hasItem());
            SmbFileOutputStream smbFileOutputStream = null;
            try {
                smbFileOutputStream = new SmbFileOutputStream(resolveUrl(smbFileEntry.getPath()));
                StreamUtils.copyStreamWithProgress(inputStream, smbFileOutputStream, size, cancelable, progressListener);
            } catch (IOException e) {
                throw new FileException(e);
            } finally {
                try {
                    if (smbFileOutputStream != null) {
                        smbFileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Plain concatenation, so paths must start with "/": with baseUrl "<prefix>://D;u:p@host",
     * "/share/a.txt" becomes "<prefix>://D;u:p@host/share/a.txt".
     */
    private String resolveUrl(String path) {
        return baseUrl + path;
    }

    /**
     * synchronized, so searches on one instance run one at a time.
     */
    @Override
    synchronized void search(String path, String query, boolean recursive, ItemListListener itemListListener, Cancelable cancelable) {
        searchFolder(toSmbFile(path), query, recursive, itemListListener, cancelable);
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts rethrowing
        // a checked exception here. The return type lets callers write "throw sneakyThrow(t)" even
        // though the method never returns.
        throw (T) thrown;
    }

    /**
     * Adapts an SmbRandomAccessFile to InputStream. It counts the bytes read against the length,
     * which is read once at creation.
     */
    public static class SmbInputStream extends InputStream {
        private long length;
        private long position;
        private SmbRandomAccessFile file;

        public SmbInputStream(SmbRandomAccessFile smbRandomAccessFile) throws SmbException {
            this.file = smbRandomAccessFile;
            this.length = this.file.length();
        }

        public static SmbInputStream open(String url) {
            try {
                try {
                    // Credentials come from the URL's user info. FILE_SHARE_READ lets other
                    // clients keep reading the file while it is open.
                    SmbFile smbFile = new SmbFile(url, "", null, SmbFile.FILE_SHARE_READ);
                    if (smbFile.exists()) {
                        return new SmbInputStream(new SmbRandomAccessFile(smbFile, "r"));
                    }
                    throw new FileException("SmbFile does not exist");
                } catch (IOException e) {
                    throw new FileException(e);
                }
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        @Override
        public int read() throws IOException {
            // End of stream is decided by the byte count, not by the server: with length 10 and
            // position 10, read returns -1 without a network call.
            if (this.length - this.position == 0) {
                return -1;
            }
            try {
                int value = this.file.read();
                this.position++;
                return value;
            } catch (SmbException e) {
                // A read error fails the copy instead of ending the stream early.
                e.printStackTrace();
                throw e;
            }
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            return read(buffer, 0, buffer.length);
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            try {
                if (this.length - this.position == 0) {
                    return -1;
                }
                // position grows by what the file reports, so the next call returns -1 once all
                // length bytes have been counted.
                int read = this.file.read(buffer, offset, count);
                this.position += read;
                return read;
            } catch (SmbException e) {
                e.printStackTrace();
                throw e;
            }
        }

        @Override
        public void close() {
            // Close failures are printed only, so close never throws.
            try {
                this.file.close();
                super.close();
            } catch (SmbException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs an NTLM logon as a high-priority background task. For a saved slot it is bound to a
     * file system, which it marks connected and gives a base URL. For explicit details from the
     * store, only the callback learns the result.
     */
    private static class LogonTask extends PriorityAsyncTask<String, Void, Boolean> {
        ConnectionCallbacks.Callback listener;
        String domain;
        String host;
        String username;
        String password;
        SmbFileSystem smbServer;

        /**
         * Reads the slot's keys from "SMBPrefs". A missing username becomes "anonymous", and the
         * stored password is decrypted with the shared cipher.
         */
        public LogonTask(Context context, SmbFileSystem smbFileSystem, ConnectionCallbacks.Callback callback, int index) {
            super(PriorityAsyncTask.Priority.HIGHER);
            this.smbServer = smbFileSystem;
            this.listener = callback;
            SharedPreferences sharedPreferences = context.getSharedPreferences("SMBPrefs", Context.MODE_PRIVATE);
            this.domain = sharedPreferences.getString("domain_" + index, "");
            this.host = sharedPreferences.getString("host_" + index, "");
            this.username = sharedPreferences.getString("username_" + index, "anonymous");
            this.password = SmbFileSystem.cipher.decrypt(sharedPreferences.getString("password_" + index, ""));
        }

        /**
         * Has no file system, so a successful logon here sets no base URL.
         */
        public LogonTask(String domain, String host, String username, String password, String name, ConnectionCallbacks.Callback callback) {
            super(PriorityAsyncTask.Priority.HIGHER);
            this.domain = domain;
            this.host = host;
            this.username = username;
            this.password = password;
            this.listener = callback;
        }

        @Override
        protected Boolean doInBackground(String... strArr) {
            // An empty or "anonymous" username gets no user info. Domain "D", user "u", password
            // "p:1" and host "h" give "<prefix>://D;u:p%3A1@h"; with no domain and an anonymous
            // user the URL is "<prefix>://@h".
            String userInfo = "";
            if (this.username.length() > 0 && !this.username.equals("anonymous")) {
                userInfo = escapeUserInfo(this.username) + ":" + escapeUserInfo(this.password);
            }
            String domainPrefix = "";
            if (this.domain.length() > 0) {
                domainPrefix = escapeUserInfo(this.domain) + ";";
            }
            // The logon uses the raw values; only the URL form is escaped.
            if (logon(this.domain, this.host, this.username, this.password)) {
                if (this.smbServer != null) {
                    this.smbServer.setConnected(true);
                    this.smbServer.setBaseUrl(String.format("%s%s%s@%s", LocationType.SMB.getPrefix() + "://", domainPrefix, userInfo, this.host));
                }
                return true;
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            if (this.listener != null) {
                this.listener.onConnectionStarted();
            }
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            // The result object is always null; only the success flag matters.
            if (this.listener != null) {
                this.listener.onResult(bool.booleanValue(), null);
            }
        }

        /** Percent-encodes the characters that would end or split the URL's user info; jcifs decodes them. */
        private static String escapeUserInfo(String text) {
            StringBuilder escaped = new StringBuilder();
            for (char c : text.toCharArray()) {
                // Each listed character becomes "%" and two hex digits: "a@b" becomes "a%40b".
                if ("%@:;/?#".indexOf(c) >= 0) {
                    escaped.append(String.format("%%%02X", (int) c));
                } else {
                    escaped.append(c);
                }
            }
            return escaped.toString();
        }

        /**
         * Every failure, including an unknown host or rejected credentials, yields false. Runtime
         * exceptions are also sent to AnalyticsTracker.
         */
        private boolean logon(String domain, String host, String username, String password) {
            try {
                SmbSession.logon(jcifs.UniAddress.getByName(host, true), new NtlmPasswordAuthentication(domain, username, password));
                return true;
            } catch (SmbAuthException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (SmbException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                AnalyticsTracker.getInstance().logMessage("LOGON!!" + e.getMessage());
            }
            return false;
        }
    }

    /**
     * Persists SMB connections in "SMBPrefs" as per-slot keys such as "host_2", plus a "count"
     * that is one past the highest slot ever saved.
     */
    public static class SmbConnectionStore {
        Context context;

        public SmbConnectionStore(Context context) {
            this.context = context;
        }

        /**
         * Walks slots 0 to count-1 and skips those whose host is gone: with count 3 and slot 1
         * removed, it returns bookmarks for slots 0 and 2, keeping their slot numbers.
         */
        public List<BookmarkItem> listConnections() {
            List<BookmarkItem> connections = new ArrayList<BookmarkItem>();
            SharedPreferences prefs = this.context.getSharedPreferences("SMBPrefs", Context.MODE_PRIVATE);
            int count = prefs.getInt("count", 0);
            for (int i = 0; i < count; i++) {
                String host = prefs.getString("host_" + i, null);
                if (host != null) {
                    String name = prefs.getString("name_" + i, null);
                    String username = prefs.getString("username_" + i, "anonymous");
                    connections.add(new BookmarkItem(LocationType.SMB, i, name, username));
                }
            }
            return connections;
        }

        /**
         * Does not check that the slot exists; a missing slot yields a bookmark with a null name
         * and user "anonymous".
         */
        public BookmarkItem getConnection(int i) {
            SharedPreferences prefs = this.context.getSharedPreferences("SMBPrefs", Context.MODE_PRIVATE);
            String name = prefs.getString("name_" + i, null);
            String username = prefs.getString("username_" + i, "anonymous");
            return new BookmarkItem(LocationType.SMB, i, name, username);
        }

        /**
         * count is left unchanged, so removed slots leave gaps and new connections still go after
         * the highest slot.
         */
        public void removeConnection(int i) {
            SharedPreferences prefs = this.context.getSharedPreferences("SMBPrefs", Context.MODE_PRIVATE);
            prefs.edit().remove("name_" + i).remove("domain_" + i).remove("host_" + i).remove("username_" + i).remove("password_" + i).remove("name_" + i).commit();
        }

        void saveConnection(int i, String domain, String host, String username, String password, String name) {
            SharedPreferences prefs = this.context.getSharedPreferences("SMBPrefs", Context.MODE_PRIVATE);
            int count = prefs.getInt("count", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("domain_" + i, domain).putString("host_" + i, host).putString("username_" + i, username).putString("password_" + i, SmbFileSystem.cipher.encrypt(password)).putString("name_" + i, name);
            // count only rises: overwriting slot 1 when count is 3 keeps 3, while saving slot 3
            // raises it to 4.
            if (i >= count) {
                editor.putInt("count", i + 1);
            }
            editor.commit();
        }

        int getCount() {
            return this.context.getSharedPreferences("SMBPrefs", Context.MODE_PRIVATE).getInt("count", 0);
        }

        /**
         * Tests the given details with a fresh logon. SmbConnectionCallback saves them to a new
         * slot only on success.
         */
        public void connect(String domain, String host, String username, String password, String displayName, ConnectionListener listener) {
            String strippedHost = this.stripLeadingSlashes(host);
            new LogonTask(domain, strippedHost, username, password, displayName, new SmbConnectionCallback(this, listener, domain, strippedHost, username, password, displayName)).execute();
        }

        /**
         * Strips one leading "//": "//server" becomes "server". Null and other values are returned
         * unchanged.
         */
        private String stripLeadingSlashes(String host) {
            if (host == null || !host.startsWith("//")) {
                return host;
            }
            return host.substring(2);
        }
    }
}
