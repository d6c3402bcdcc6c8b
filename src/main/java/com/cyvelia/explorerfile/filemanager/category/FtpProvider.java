/*
 * Presents an FTP or FTPS server as a file system, built on Apache commons-net. configure reads
 * the server stored under the location key in the "FTPPrefs" preferences and builds a pool of
 * logged-in clients for it. Each file call borrows a client, runs its command and hands the client
 * back, but openInputStream keeps its client until the returned stream is closed. connect logs in
 * on a background task, puts that client in the pool and marks the provider connected; release
 * clears the flag and destroys the pooled clients. FtpConnectionStore saves servers under numeric
 * indexes, and its connect uses the same task to test a server before storing it.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.async.Cancelable;
import com.cyvelia.explorerfile.filemanager.async.ObjectPool;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.exception.CancelledException;
import com.cyvelia.explorerfile.filemanager.exception.FileException;
import com.cyvelia.explorerfile.filemanager.i.ConnectionListener;
import com.cyvelia.explorerfile.filemanager.i.ItemListListener;
import com.cyvelia.explorerfile.filemanager.i.ProgressListener;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * FTP and FTPS servers over Apache commons-net. The servers are kept by FtpConnectionStore; each
 * provider talks to the server of its depth through a pool of logged-in clients, one client per
 * running command or transfer.
 */
public class FtpProvider extends AbstractSearcher {
    /**
     * Passwords are encrypted with this cipher before they go into preferences and decrypted by
     * ServerConfig.load, so the same cipher setup must be used to read them back.
     */
    static TripleDesCipher cipher = new TripleDesCipher("File Manager FTPHelper Cipher");
    /**
     * getInstance creates the store on first use and then returns that same store to every caller;
     * the store keeps only the application context.
     */
    static FtpConnectionStore store;
    private FtpClientPool clientPool;
    private boolean connected;

    public static FtpConnectionStore getInstance(Context context) {
        if (store == null) {
            store = new FtpConnectionStore(context.getApplicationContext());
        }
        return store;
    }

    public static int getDefaultPort() {
        return 21;
    }

    /** FTPS uses explicit TLS unless implicit is picked, so it starts on the FTP port too. */
    public static int getDefaultFtpsPort() {
        return 21;
    }

    @Override
    public void configure(Context context, LocationType type, int depth) {
        super.configure(context, type, depth);
        // The depth argument is the location key and serves as the index of the stored server;
        // nothing about the server is checked until a client is first opened.
        this.clientPool = new FtpClientPool(ServerConfig.load(context, depth));
    }

    /**
     * This is called from ConnectTask on its background thread, so the client that proved the
     * login goes into the pool instead of being discarded.
     */
    void setConnected(FTPClient client) {
        this.clientPool.release(client);
        this.connected = true;
    }

    @Override
    public void connect(Activity activity, android.support.v4.app.Fragment host, ConnectionCallbacks.Callback callback) {
        // Returns at once; the callback learns the outcome later, and activity and host play no
        // part for FTP.
        new ConnectTask(this.clientPool.config, this, callback).execute();
    }

    @Override
    public boolean isConnected() {
        return this.connected;
    }

    @Override
    public void release() {
        // The pool can be null if configure never ran, so it is destroyed only when it exists.
        this.connected = false;
        if (this.clientPool != null) {
            this.clientPool.destroyAll();
        }
    }

    @Override
    void search(String path, String query, boolean showHidden, ItemListListener listener, Cancelable cancelable) {
        searchFolder(getFile(path), query, showHidden, listener, cancelable);
    }

    @Override
    public FileItem getFile(String path) {
        // Never returns null: when borrowing a client or looking up the entry fails, a path-only
        // FtpFile is returned and reports exists() as false; client starts as null so that finally
        // has nothing to hand back if borrowing threw.
        FTPClient client = null;
        try {
            client = this.clientPool.borrowClient();
            return new FtpFile(this, findEntry(client, path), path);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (FileException e) {
            e.printStackTrace();
        } finally {
            this.clientPool.releaseClient(client);
        }
        return new FtpFile(this, path);
    }

    /**
     * Returns null when the parent folder cannot be entered or has no entry with that name. For
     * example, "/pub/a.txt" changes into "/pub" and scans its listing for "a.txt"; this changes
     * the client's working directory as a side effect.
     */
    private FTPFile findEntry(FTPClient client, String path) throws IOException {
        if (PathUtils.separator.equals(path)) {
            // The root is never listed by the server
            FTPFile root = new FTPFile();
            root.setName(path);
            root.setType(FTPFile.DIRECTORY_TYPE);
            // Granting both permissions lets FtpFile.canRead and canWrite answer true for the root
            // without asking the server.
            root.setPermission(FTPFile.USER_ACCESS, FTPFile.READ_PERMISSION, true);
            root.setPermission(FTPFile.USER_ACCESS, FTPFile.WRITE_PERMISSION, true);
            return root;
        }
        // The entry is looked up in its parent's listing, which every server gives with permissions
        if (!client.changeWorkingDirectory(PathUtils.parentPath(path))) {
            return null;
        }
        String name = PathUtils.fileName(path);
        for (FTPFile file : client.listFiles()) {
            if (file != null && name.equals(file.getName())) {
                return file;
            }
        }
        return null;
    }

    @Override
    public List<FileItem> listFiles(FileItem folder) throws FileException {
        // Passing an item that is not a folder fails this assertion with an AssertionFailedError
        // rather than a FileException.
        Assert.assertTrue(folder.isDirectory());
        String path = folder.getPath();
        FTPClient client = this.clientPool.borrowClient();
        try {
            // When the server refuses the change of folder, its own reply text becomes the
            // exception message.
            if (!client.changeWorkingDirectory(path)) {
                throw new FileException(client.getReplyString());
            }
            List<FileItem> list = new ArrayList<>();
            for (FTPFile file : client.listFiles()) {
                // The "." and ".." entries are dropped so that the list holds only real children,
                // each with its path joined to the folder path.
                if (file != null && !".".equals(file.getName()) && !"..".equals(file.getName())) {
                    list.add(new FtpFile(this, file, PathUtils.joinPath(path, file.getName())));
                }
            }
            return list;
        } catch (IOException e) {
            throw new FileException(e);
        } finally {
            this.clientPool.releaseClient(client);
        }
    }

    @Override
    public boolean createFile(String path) {
        // An existing path is reported as a failure and left alone, so this never empties an
        // existing file; the check uses its own borrowed client.
        if (getFile(path).exists()) {
            return false;
        }
        FTPClient client = null;
        try {
            client = this.clientPool.borrowClient();
            // Storing an empty stream creates an empty remote file
            return client.storeFile(path, new ByteArrayInputStream(new byte[0]));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (FileException e) {
            e.printStackTrace();
        } finally {
            this.clientPool.releaseClient(client);
        }
        return false;
    }

    @Override
    public boolean makeDirectory(String path) {
        FTPClient client = null;
        try {
            client = this.clientPool.borrowClient();
            // Only the named folder is made; FileSource.createFolder makes any missing parents
            // first when asked to.
            return client.makeDirectory(path);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (FileException e) {
            e.printStackTrace();
        } finally {
            this.clientPool.releaseClient(client);
        }
        return false;
    }

    /**
     * This is a server-side rename, so no data is transferred and cancelable is never checked;
     * progress goes straight to full once the rename succeeds.
     */
    @Override
    public boolean move(FileItem source, FileItem target, Cancelable cancelable, ProgressListener listener) {
        FTPClient client = null;
        try {
            client = this.clientPool.borrowClient();
            long size = source.getSize();
            if (!client.rename(source.getPath(), target.getPath())) {
                return false;
            }
            if (listener != null) {
                listener.onProgress(size, size);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (FileException e) {
            e.printStackTrace();
        } finally {
            this.clientPool.releaseClient(client);
        }
        return false;
    }

    /**
     * The copy passes through the device: openInputStream keeps one pooled client for the download
     * while write borrows a second for the upload, so a copy needs two clients at once; write's
     * closing of the input returns the first client.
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

    @Override
    public boolean delete(FileItem item) {
        FTPClient client = null;
        try {
            client = this.clientPool.borrowClient();
            // Folders go through RMD and files through DELE; FTP servers generally remove only
            // empty folders with RMD, and supportsRecursiveDelete is false here.
            return item.isDirectory() ? client.removeDirectory(item.getPath()) : client.deleteFile(item.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (FileException e) {
            e.printStackTrace();
        } finally {
            this.clientPool.releaseClient(client);
        }
        return false;
    }

    @Override
    public boolean supportsRecursiveDelete() {
        return false;
    }

    @Override
    public boolean deleteRecursively(FileItem item) {
        Assert.fail("not support delete file recursively");
        return false;
    }

    @Override
    public InputStream openInputStream(FileItem item) throws FileException {
        FTPClient client = this.clientPool.borrowClient();
        try {
            InputStream inputStream = client.retrieveFileStream(item.getPath());
            // A null stream means the server refused the transfer, and its reply text becomes the
            // exception message.
            if (inputStream == null) {
                throw new FileException(client.getReplyString());
            }
            // The client stays busy with this transfer until the stream is closed
            FtpInputStream ftpInputStream = new FtpInputStream(client, inputStream);
            // Clearing the local variable keeps finally from pooling a client that the stream is
            // still using; on any failure before this line the client is handed back as usual.
            client = null;
            return ftpInputStream;
        } catch (IOException e) {
            throw new FileException(e);
        } finally {
            this.clientPool.releaseClient(client);
        }
    }

    /**
     * The input stream is always closed here, even on failure, since copy and FileSource.upload
     * pass in streams they do not close themselves.
     */
    @Override
    public void write(FileItem target, InputStream input, String mimeType, long size, Cancelable cancelable,
                      ProgressListener listener) throws CancelledException, FileException {
        FTPClient client = null;
        OutputStream outputStream = null;
        try {
            client = this.clientPool.borrowClient();
            outputStream = client.storeFileStream(target.getPath());
            if (outputStream == null) {
                throw new FileException(client.getReplyString());
            }
            StreamUtils.copyStreamWithProgress(input, outputStream, size, cancelable, listener);
            // The data stream has to be closed before completePendingCommand reads the server's
            // final reply for the transfer; setting it to null then tells finally that the
            // transfer is already finished.
            outputStream.close();
            outputStream = null;
            if (!client.completePendingCommand()) {
                throw new FileException(client.getReplyString());
            }
        } catch (IOException e) {
            throw new FileException(e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                    // Reaching this point means a cancel or an I/O error stopped the copy and an
                    // exception is already propagating; closing the stream and reading the pending
                    // reply leave the client able to run the next command, and the result is
                    // ignored.
                    client.completePendingCommand();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.clientPool.releaseClient(client);
        }
    }

    /**
     * A client that is already disconnected is left alone, and I/O errors are only printed, so
     * this can be called freely on cleanup paths.
     */
    static void disconnect(FTPClient client) {
        try {
            if (client.isConnected()) {
                client.logout();
                client.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One stored server: where it is and how to log in.
     */
    static class ServerConfig {
        String host;
        int port;
        String username;
        String password;
        boolean active;
        boolean ftps;
        boolean implicit;

        ServerConfig(String host, int port, String username, String password, boolean active, boolean ftps, boolean implicit) {
            this.host = host;
            this.port = port;
            this.username = username;
            this.password = password;
            this.active = active;
            this.ftps = ftps;
            this.implicit = implicit;
        }

        /**
         * Missing keys fall back to an empty host, port 21, the anonymous user, an empty stored
         * password and passive, plain FTP.
         */
        static ServerConfig load(Context context, int index) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("FTPPrefs", Context.MODE_PRIVATE);
            return new ServerConfig(sharedPreferences.getString("host_" + index, ""),
                    sharedPreferences.getInt("port_" + index, getDefaultPort()),
                    sharedPreferences.getString("username_" + index, "anonymous"),
                    FtpProvider.cipher.decrypt(sharedPreferences.getString("password_" + index, "")),
                    sharedPreferences.getBoolean("active_" + index, false),
                    sharedPreferences.getBoolean("ftps_" + index, false),
                    sharedPreferences.getBoolean("implicit_" + index, false));
        }

        /** Connects and logs in; FTPS protects the data channel too. */
        FTPClient open() throws IOException {
            // For FTPS, implicit true makes TLS start with the connection, while false makes the
            // client upgrade a plain connection with AUTH TLS.
            FTPClient client = this.ftps ? new FTPSClient(this.implicit) : new FTPClient();
            client.setControlEncoding("UTF-8");
            // This 15000 ms limit applies only to opening the connection.
            client.setConnectTimeout(15000);
            client.connect(this.host, this.port);
            // The greeting is checked before login is tried; on either failure the reply text is
            // read before disconnecting and becomes the IOException message.
            if (!FTPReply.isPositiveCompletion(client.getReplyCode()) || !client.login(this.username, this.password)) {
                String reply = client.getReplyString();
                disconnect(client);
                throw new IOException(reply);
            }
            // PBSZ must be sent before PROT, and both after login and before the first transfer.
            if (this.ftps) {
                ((FTPSClient) client).execPBSZ(0);
                ((FTPSClient) client).execPROT("P");
            }
            // Binary mode transfers bytes unchanged, whereas ASCII mode may rewrite line endings.
            client.setFileType(FTP.BINARY_FILE_TYPE);
            // In passive mode the client opens each data connection; in active mode the server
            // connects back to the client.
            if (this.active) {
                client.enterLocalActiveMode();
            } else {
                client.enterLocalPassiveMode();
            }
            return client;
        }
    }

    /**
     * Closing the stream ends the transfer and gives the client back to the pool.
     */
    class FtpInputStream extends FilterInputStream {
        FTPClient client;

        FtpInputStream(FTPClient client, InputStream inputStream) {
            super(inputStream);
            this.client = client;
        }

        @Override
        public void close() throws IOException {
            // A second close does nothing, because the client field is cleared after the first
            // one.
            if (this.client == null) {
                return;
            }
            try {
                super.close();
                // Only a client whose transfer ended with a positive reply goes back to the pool;
                // any other client is disconnected and never pooled again.
                if (this.client.completePendingCommand()) {
                    FtpProvider.this.clientPool.releaseClient(this.client);
                } else {
                    disconnect(this.client);
                }
            } catch (IOException e) {
                disconnect(this.client);
                throw e;
            } finally {
                this.client = null;
            }
        }
    }

    /**
     * createItem opens and logs in a new client, returning null when the server cannot be reached,
     * and destroyItem logs out and disconnects.
     */
    static class FtpClientPool extends ObjectPool<FTPClient> {
        final ServerConfig config;

        FtpClientPool(ServerConfig config) {
            this.config = config;
        }

        @Override
        protected FTPClient createItem() {
            try {
                return this.config.open();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void destroyItem(FTPClient client) {
            disconnect(client);
        }

        /**
         * Never returns null, because a client that cannot be opened, whether from the pool or as
         * a replacement, becomes a FileException; the liveness check costs one NOOP round trip per
         * borrow.
         */
        FTPClient borrowClient() throws FileException {
            FTPClient client = obtain();
            // A pooled client whose connection was dropped is replaced
            if (client != null && !isAlive(client)) {
                disconnect(client);
                client = createItem();
            }
            if (client == null) {
                throw new FileException("Can't connect to the FTP server");
            }
            return client;
        }

        private boolean isAlive(FTPClient client) {
            try {
                // sendNoOp gives false on a negative reply and throws when the connection is gone,
                // and both cases count as dead.
                return client.isConnected() && client.sendNoOp();
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Only connected clients are returned, so a client that dropped during a command, or a
         * null left by a failed borrow, is simply let go.
         */
        void releaseClient(FTPClient client) {
            if (client != null && client.isConnected()) {
                release(client);
            }
        }
    }

    /**
     * Runs ServerConfig.open on a background thread and reports whether it succeeded; the callback
     * hears once before the attempt and once after it.
     */
    private static class ConnectTask extends PriorityAsyncTask<Void, Void, Boolean> {
        final ServerConfig config;
        final FtpProvider provider;
        final ConnectionCallbacks.Callback callback;

        ConnectTask(ServerConfig config, FtpProvider provider, ConnectionCallbacks.Callback callback) {
            super(PriorityAsyncTask.Priority.HIGHER);
            this.config = config;
            this.provider = provider;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                FTPClient client = this.config.open();
                // Without a provider the connection was only a test
                if (this.provider != null) {
                    this.provider.setConnected(client);
                } else {
                    disconnect(client);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            if (this.callback != null) {
                this.callback.onConnectionStarted();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (this.callback != null) {
                // No data travels with the result, since the login client has already gone to the
                // provider or been disconnected.
                this.callback.onResult(result, null);
            }
        }
    }

    /**
     * Stores a tested server under the next free index and tells the listener.
     */
    static class FtpConnectionCallback implements ConnectionCallbacks.Callback {
        final FtpConnectionStore store;
        final ConnectionListener listener;
        final ServerConfig config;
        final String name;

        FtpConnectionCallback(FtpConnectionStore store, ConnectionListener listener, ServerConfig config, String name) {
            this.store = store;
            this.listener = listener;
            this.config = config;
            this.name = name;
        }

        @Override
        public void onConnectionStarted() {
            this.listener.onConnecting(LocationType.FTP);
        }

        /**
         * A new server takes index getCount(), and removed indexes are never reused; with count 3
         * and index 1 removed, the new server gets index 3 and count becomes 4.
         */
        @Override
        public void onResult(boolean success, Object data) {
            if (success) {
                int index = this.store.getCount();
                this.store.saveConnection(index, this.config, this.name);
                this.listener.onConnected(LocationType.FTP, index);
                return;
            }
            // Nothing is stored on failure, and the listener receives host, port and user to say
            // which server failed.
            this.listener.onConnectionFailed(LocationType.FTP, this.config.host, this.config.port, this.config.username);
        }
    }

    /**
     * The servers, in the "FTPPrefs" preferences: "count" and, for each index i, "name_i",
     * "host_i", "port_i", "username_i", "password_i" (encrypted), "active_i", "ftps_i" and
     * "implicit_i". Removed indexes stay empty.
     */
    public static class FtpConnectionStore {
        Context context;

        public FtpConnectionStore(Context context) {
            this.context = context;
        }

        int getCount() {
            return this.context.getSharedPreferences("FTPPrefs", Context.MODE_PRIVATE).getInt("count", 0);
        }

        /**
         * The index is not checked for use: a removed index gives a bookmark with a null name and
         * the anonymous user.
         */
        public BookmarkItem getConnection(int index) {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("FTPPrefs", Context.MODE_PRIVATE);
            String name = sharedPreferences.getString("name_" + index, null);
            String username = sharedPreferences.getString("username_" + index, "anonymous");
            return new BookmarkItem(LocationType.FTP, index, name, username);
        }

        public List<BookmarkItem> listConnections() {
            List<BookmarkItem> list = new ArrayList<>();
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("FTPPrefs", Context.MODE_PRIVATE);
            int count = sharedPreferences.getInt("count", 0);
            // Indexes run up to count and removed ones are skipped by their missing host, so the
            // listed indexes can have gaps.
            for (int index = 0; index < count; index++) {
                if (sharedPreferences.getString("host_" + index, null) != null) {
                    list.add(getConnection(index));
                }
            }
            return list;
        }

        /**
         * count is not lowered, so FtpConnectionCallback never hands out the removed index again.
         */
        public void removeConnection(int index) {
            this.context.getSharedPreferences("FTPPrefs", Context.MODE_PRIVATE).edit().remove("name_" + index).remove("host_" + index)
                    .remove("port_" + index).remove("username_" + index).remove("password_" + index)
                    .remove("active_" + index).remove("ftps_" + index).remove("implicit_" + index).commit();
        }

        /**
         * Overwrites every field of the index; count only grows, to index + 1, and commit writes
         * synchronously, so the next getCount already sees the new value.
         */
        void saveConnection(int index, ServerConfig config, String name) {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("FTPPrefs", Context.MODE_PRIVATE);
            int count = sharedPreferences.getInt("count", 0);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("host_" + index, config.host).putInt("port_" + index, config.port)
                    .putString("username_" + index, config.username)
                    .putString("password_" + index, FtpProvider.cipher.encrypt(config.password))
                    .putBoolean("active_" + index, config.active).putBoolean("ftps_" + index, config.ftps)
                    .putBoolean("implicit_" + index, config.implicit).putString("name_" + index, name);
            if (index >= count) {
                edit.putInt("count", index + 1);
            }
            edit.commit();
        }

        /**
         * Tries the server off the UI thread; a working one is stored. active picks active mode
         * over passive, implicit picks implicit TLS over explicit TLS (FTPS only).
         */
        public void connect(String host, int port, String username, String password, String name, boolean active,
                            boolean ftps, boolean implicit, ConnectionListener listener) {
            // The config stays in memory until the test login succeeds, so a server that fails is
            // never written to preferences, and the password is encrypted only when it is saved.
            ServerConfig config = new ServerConfig(host, port, username, password, active, ftps, implicit);
            new ConnectTask(config, null, new FtpConnectionCallback(this, listener, config, name)).execute();
        }
    }
}
