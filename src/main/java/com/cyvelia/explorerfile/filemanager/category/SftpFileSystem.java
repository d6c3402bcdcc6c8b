/*
 * Implements the SFTP location on top of JSch. ConnectTask opens a password-authenticated session
 * from a stored connection and hands it to setSession, which builds a pool of SFTP channels over
 * that session. Each file operation calls ensureConnected, borrows a channel from the pool, runs
 * one SFTP command and returns the channel in a finally block; failing SFTP calls become false
 * results or FileException subclasses. Stored connections live in the "SFTPPrefs" shared
 * preferences under index-suffixed keys, with passwords passed through the shared cipher, and
 * SftpSettings reads, writes and tests them.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cyvelia.explorerfile.filemanager.FileManagerApp;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.async.Cancelable;
import com.cyvelia.explorerfile.filemanager.async.ObjectPool;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;
import com.cyvelia.explorerfile.filemanager.exception.AccessDeniedException;
import com.cyvelia.explorerfile.filemanager.exception.CancelledException;
import com.cyvelia.explorerfile.filemanager.exception.FileException;
import com.cyvelia.explorerfile.filemanager.exception.NoSuchFileException;
import com.cyvelia.explorerfile.filemanager.i.ConnectionListener;
import com.cyvelia.explorerfile.filemanager.i.ItemListListener;
import com.cyvelia.explorerfile.filemanager.i.ProgressListener;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import junit.framework.Assert;

public class SftpFileSystem extends AbstractSearcher {
    /**
     * One cipher instance encrypts passwords in saveConnection and decrypts them in ConnectTask,
     * so both sides depend on this same key string.
     */
    static TripleDesCipher cipher = new TripleDesCipher("File Manager SFTPHelper Cipher");
    /**
     * Built lazily by getSettings and shared by every instance.
     */
    static SftpSettings settings;
    /**
     * Recreated with each new session by setSession; null until the first successful connect.
     */
    private SftpChannelPool channelPool;
    private Session session;

    @Override
    public void release() {
        // Only the session is disconnected; the pool object is kept until the next setSession
        // replaces it.
        if (this.session != null && this.session.isConnected()) {
            this.session.disconnect();
        }
    }

    @Override
    public boolean isConnected() {
        return this.session != null && this.session.isConnected();
    }

    @Override
    public void connect(Activity activity, android.support.v4.app.Fragment host, ConnectionCallbacks.Callback callback) {
        try {
            // Runs in the background and reads the stored connection whose index is getDepth();
            // the callback hears of the start and of the outcome.
            new ConnectTask(getContext(), this, callback, getDepth()).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean connectSync(int index) {
        try {
            // Blocks the calling thread on get() until the task finishes, with no callback. Any
            // exception, including an interrupted wait, yields false.
            return ((Boolean) new ConnectTask(getContext(), this, null, getDepth()).executeParallel().get()).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    void setSession(Session session) {
        // A fresh pool per session, so its channels are opened on the current session.
        this.session = session;
        this.channelPool = new SftpChannelPool(session);
    }

    /**
     * Synchronized on this instance, so concurrent searches run one after another.
     */
    @Override
    synchronized void search(final String path, final String query, final boolean searchFlag, ItemListListener itemListListener, Cancelable cancelable) {
        searchFolder(getFile(path), query, searchFlag, itemListListener, cancelable);
    }

    private boolean ensureConnected() {
        // Requires a session set by an earlier connect, since session is dereferenced directly; a
        // dropped session triggers a blocking reconnect.
        return this.session.isConnected() || connectSync(getDepth());
    }

    @Override
    public String getThumbnailUri(FileItem fileItem) {
        // Only items whose mime category is "Image" get a thumbnail URI.
        if (!"Image".equals(fileItem.getMimeType())) {
            return null;
        }
        return FileUtils.buildPrimaryUri(fileItem);
    }

    @Override
    public InputStream openThumbnailStream(String unused, String path) {
        InputStream inputStream = null;
        // Returns null rather than reconnecting when the session is down, and also when opening
        // fails.
        if (!isConnected()) {
            return inputStream;
        }
        try {
            return openInputStream(getFile(path));
        } catch (Exception e) {
            e.printStackTrace();
            return inputStream;
        }
    }

    @Override
    public int getOrientation(String unused, String path) {
        // Returns -1 for every path: no orientation is read for remote images.
        return -1;
    }

    @Override
    public FileItem getFile(String path) {
        ensureConnected();
        ChannelSftp channel = null;
        try {
            channel = this.channelPool.borrowChannel();
            // Uses lstat rather than stat, so a link is seen as a link and SftpFile then resolves
            // its target on the same channel.
            return new SftpFile(this, channel, channel.lstat(path), path);
        } catch (SftpException e) {
            // On status 4 the channel is disconnected, and releaseChannel then drops it instead of
            // pooling it.
            if (e.id == 4) {
                channel.disconnect();
            }
            e.printStackTrace();
            // The fallback item has no attributes, so it reports exists() as false.
            return new SftpFile(this, path);
        } finally {
            this.channelPool.releaseChannel(channel);
        }
    }

    @Override
    public boolean createFile(String path) {
        ensureConnected();
        FileItem file = getFile(path);
        // An existing path is left alone and reported as not created.
        if (file.exists()) {
            return false;
        }
        ChannelSftp channel = null;
        try {
            channel = this.channelPool.borrowChannel();
            // Uploading an empty stream creates an empty remote file
            InputStream byteArrayInputStream = new ByteArrayInputStream(new byte[0]);
            channel.put(byteArrayInputStream, path);
            byteArrayInputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (SftpException e) {
            e.printStackTrace();
            return false;
        } finally {
            this.channelPool.releaseChannel(channel);
        }
    }

    @Override
    public boolean makeDirectory(String path) {
        ensureConnected();
        ChannelSftp channel = null;
        try {
            channel = this.channelPool.borrowChannel();
            channel.mkdir(path);
            return true;
        } catch (SftpException e) {
            e.printStackTrace();
            return false;
        } finally {
            this.channelPool.releaseChannel(channel);
        }
    }

    @Override
    public boolean move(FileItem source, FileItem target, Cancelable cancelable, ProgressListener progressListener) {
        ensureConnected();
        // junit's Assert throws an AssertionFailedError when the target already exists.
        Assert.assertFalse(target.exists());
        ChannelSftp channel = null;
        try {
            channel = this.channelPool.borrowChannel();
            long size = source.getSize();
            // A server-side rename moves no bytes, so progress is reported once, as size of size.
            channel.rename(source.getPath(), target.getPath());
            if (progressListener != null) {
                progressListener.onProgress(size, size);
            }
            return true;
        } catch (SftpException e) {
            e.printStackTrace();
            return false;
        } finally {
            this.channelPool.releaseChannel(channel);
        }
    }

    @Override
    public boolean canRename(FileItem fileItem) {
        return true;
    }

    @Override
    public void copy(FileItem source, FileItem target, Cancelable cancelable, ProgressListener progressListener) throws CancelledException, FileException {
        // The source stream, and with it the channel it holds, is closed by write's finally block.
        write(target, openInputStream(source), source.getContentType(), source.getSize(), cancelable, progressListener);
    }

    @Override
    public boolean delete(FileItem fileItem) {
        ensureConnected();
        ChannelSftp channel = null;
        try {
            channel = this.channelPool.borrowChannel();
            // stat follows links, so the choice between rmdir and rm depends on what a link points
            // to.
            if (channel.stat(fileItem.getPath()).isDir()) {
                channel.rmdir(fileItem.getPath());
            } else {
                channel.rm(fileItem.getPath());
            }
            return true;
        } catch (SftpException e) {
            e.printStackTrace();
            return false;
        } finally {
            this.channelPool.releaseChannel(channel);
        }
    }

    @Override
    public boolean supportsRecursiveDelete() {
        return false;
    }

    @Override
    public boolean deleteRecursively(FileItem fileItem) {
        // Always throws AssertionFailedError, matching supportsRecursiveDelete reporting false.
        Assert.fail("not support delete file recursively");
        return false;
    }

    @Override
    public InputStream openInputStream(FileItem fileItem) throws FileException {
        ChannelSftp channel = null;
        try {
            // The channel stays borrowed for the life of the stream; SftpInputStream disconnects
            // it on close rather than returning it to the pool.
            channel = this.channelPool.borrowChannel();
            if (channel != null) {
                return new SftpInputStream(channel, channel.get(fileItem.getPath()));
            }
            throw new FileException("Can't acquire client from pool");
        } catch (SftpException e) {
            // The borrowed channel goes back to the pool when the file can't be opened.
            if (channel != null) {
                this.channelPool.releaseChannel(channel);
            }
            throw new FileException(e);
        }
    }

    @Override
    public void write(FileItem fileItem, InputStream inputStream, String displayName, long size, Cancelable cancelable, ProgressListener progressListener) throws CancelledException, FileException {
        ensureConnected();
        // The target must not exist yet; an existing one fails the assertion before any channel is
        // borrowed.
        Assert.assertFalse(fileItem.exists());
        ChannelSftp channel = null;
        OutputStream outputStream = null;
        try {
            channel = this.channelPool.borrowChannel();
            outputStream = channel.put(fileItem.getPath());
            StreamUtils.copyStreamWithProgress(inputStream, outputStream, size, cancelable, progressListener);
        } catch (SftpException e) {
            throw new FileException(e);
        } catch (IOException e) {
            throw new FileException(e);
        } finally {
            // Both streams are closed even after a failed or cancelled copy. A close error is only
            // printed, and the channel is handed to releaseChannel in every case.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.channelPool.releaseChannel(channel);
        }
    }

    @Override
    public List<FileItem> listFiles(FileItem fileItem) throws FileException {
        // Callers must pass a directory; anything else fails the assertion.
        Assert.assertTrue(fileItem.isDirectory());
        ensureConnected();
        String path = fileItem.getPath();
        List<FileItem> files = new ArrayList<>();
        ChannelSftp channel = null;
        try {
            channel = this.channelPool.borrowChannel();
            for (Object entry : channel.ls(path)) {
                if (entry instanceof ChannelSftp.LsEntry) {
                    ChannelSftp.LsEntry lsEntry = (ChannelSftp.LsEntry) entry;
                    String name = lsEntry.getFilename();
                    // Skips the "." and ".." entries so only real children are listed.
                    if (!(name.equals(".") || name.equals(".."))) {
                        // Link entries are resolved by SftpFile with a stat on this same channel
                        // while the listing is in hand.
                        files.add(new SftpFile(this, channel, lsEntry.getAttrs(), PathUtils.joinPath(path, name)));
                    }
                }
            }
            return files;
        } catch (SftpException e) {
            // Status 3 becomes AccessDeniedException and the channel is returned to the pool.
            // Status 2 and every other status disconnect the channel, so the finally block drops
            // it.
            if (e.id == 3) {
                throw new AccessDeniedException(e);
            } else if (e.id == 2) {
                channel.disconnect();
                throw new NoSuchFileException(e);
            } else {
                if (channel != null) {
                    channel.disconnect();
                }
                throw new FileException(e);
            }
        } finally {
            this.channelPool.releaseChannel(channel);
        }
    }

    public SftpFileSystem() {
        // Sets a JSch-wide default that skips host key verification, so unknown hosts connect
        // without a known_hosts entry.
        JSch.setConfig("StrictHostKeyChecking", "no");
    }

    public static SftpSettings getSettings(Context context) {
        // Wraps the application context rather than the given one, since the instance is kept in a
        // static field.
        if (settings == null) {
            settings = new SftpSettings(context.getApplicationContext());
        }
        return settings;
    }

    public static int getDefaultPort() {
        return 22;
    }

    /**
     * Owns the channel borrowed in openInputStream; closing the stream closes the remote file and
     * then disconnects that channel.
     */
    class SftpInputStream extends FilterInputStream {
        ChannelSftp channel;

        SftpInputStream(ChannelSftp channel, InputStream inputStream) {
            super(inputStream);
            this.channel = channel;
        }

        @Override
        public void close() throws IOException {
            super.close();
            if (this.channel.isConnected()) {
                this.channel.disconnect();
            }
        }
    }

    /**
     * Has two modes: with a file system it installs the new session there, and without one it only
     * checks that login works and then disconnects.
     */
    private static class ConnectTask extends PriorityAsyncTask<Object, Void, Boolean> {
        SftpFileSystem fileSystem;
        String host;
        String username;
        String password;
        int port;
        ConnectionCallbacks.Callback callback;

        /**
         * Used for testing a connection; name is not stored and fileSystem stays null.
         */
        public ConnectTask(String host, int port, String username, String password, String name, ConnectionCallbacks.Callback callback) {
            super(PriorityAsyncTask.Priority.HIGHER);
            this.callback = callback;
            this.host = host;
            this.port = port;
            this.username = username;
            this.password = password;
        }

        public ConnectTask(Context context, SftpFileSystem fileSystem, ConnectionCallbacks.Callback callback, int index) {
            super(PriorityAsyncTask.Priority.HIGHER);
            this.fileSystem = fileSystem;
            this.callback = callback;
            // Reads the keys written by SftpSettings.saveConnection for this index. Missing keys
            // default to an empty host, port 21, user "anonymous" and an empty string passed to
            // decrypt.
            SharedPreferences sharedPreferences = context.getSharedPreferences("SFTPPrefs", Context.MODE_PRIVATE);
            this.host = sharedPreferences.getString("host_" + index, "");
            this.port = sharedPreferences.getInt("port_" + index, 21);
            this.username = sharedPreferences.getString("username_" + index, "anonymous");
            this.password = SftpFileSystem.cipher.decrypt(sharedPreferences.getString("password_" + index, ""));
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                // Authenticates by password only; the per-session property repeats the global
                // setting that skips host key checks.
                Session newSession = new JSch().getSession(this.username, this.host, this.port);
                Properties properties = new Properties();
                properties.put("StrictHostKeyChecking", "no");
                newSession.setConfig(properties);
                newSession.setPassword(this.password);
                newSession.connect();
                // Without a target file system the connection was only a test
                if (this.fileSystem != null) {
                    this.fileSystem.setSession(newSession);
                    return true;
                }
                newSession.disconnect();
                return true;
            } catch (JSchException e) {
                // Any JSch failure, such as a refused login or an unreachable host, ends as false.
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (this.callback != null) {
                this.callback.onConnectionStarted();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (this.callback != null) {
                // The callback gets only the success flag; the result object is always null.
                this.callback.onResult(result.booleanValue(), null);
            }
        }
    }

    /**
     * Pools ChannelSftp objects opened on one session. The ObjectPool hooks create and disconnect
     * them, and borrowChannel and releaseChannel add connection checks on top of obtain and
     * release.
     */
    static class SftpChannelPool extends ObjectPool {
        Session session;

        @Override
        protected Object createItem() {
            return createChannel();
        }

        @Override
        protected void destroyItem(Object item) {
            disconnectChannel((ChannelSftp) item);
        }

        public SftpChannelPool(Session session) {
            this.session = session;
        }

        /**
         * Behaves like borrowChannel but returns null instead of throwing.
         */
        @Override
        public Object obtain() {
            try {
                return borrowChannel();
            } catch (SftpException e) {
                e.printStackTrace();
                return null;
            }
        }

        /** A channel that can't be connected, e.g. on a dropped session, fails as a lost connection. */
        public ChannelSftp borrowChannel() throws SftpException {
            try {
                ChannelSftp channel = (ChannelSftp) super.obtain();
                // Replace a closed channel and make sure the result is connected
                if (channel.isClosed()) {
                    channel = createChannel();
                }
                if (!channel.isConnected()) {
                    channel.connect();
                }
                return channel;
            } catch (JSchException e) {
                throw new SftpException(ChannelSftp.SSH_FX_CONNECTION_LOST, e.toString(), e);
            }
        }

        protected ChannelSftp createChannel() {
            try {
                // Returns null when the session cannot open a channel.
                return (ChannelSftp) this.session.openChannel("sftp");
            } catch (JSchException e) {
                return null;
            }
        }

        protected void disconnectChannel(ChannelSftp channel) {
            channel.disconnect();
        }

        @Override
        public void release(Object item) {
            releaseChannel((ChannelSftp) item);
        }

        public void releaseChannel(ChannelSftp channel) {
            // A null channel, left when borrowChannel threw, is only logged.
            if (channel == null) {
                FileManagerApp.logError("Null channel object error");
            } else if (channel.isConnected()) {
                super.release(channel);
            }
        }
    }

    /**
     * Stores connections in "SFTPPrefs" under host_N, port_N, username_N, password_N and name_N,
     * with "count" one past the highest index saved. Removal leaves count unchanged, so new
     * connections saved at getConnectionCount() do not reuse a removed index.
     */
    public static class SftpSettings {
        Context context;

        public SftpSettings(Context context) {
            this.context = context;
        }

        int getConnectionCount() {
            return this.context.getSharedPreferences("SFTPPrefs", Context.MODE_PRIVATE).getInt("count", 0);
        }

        public BookmarkItem getConnection(int index) {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("SFTPPrefs", Context.MODE_PRIVATE);
            // name defaults to null and username to "anonymous" when the index was never saved or
            // was removed.
            String name = sharedPreferences.getString("name_" + index, null);
            String username = sharedPreferences.getString("username_" + index, "anonymous");
            return new BookmarkItem(LocationType.SFTP, index, name, username);
        }

        public List<BookmarkItem> listConnections() {
            List<BookmarkItem> connections = new ArrayList<>();
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("SFTPPrefs", Context.MODE_PRIVATE);
            int count = sharedPreferences.getInt("count", 0);
            for (int index = 0; index < count; index++) {
                // Indexes with no host, such as removed ones, are skipped; with count 3 and index
                // 1 removed, the list holds indexes 0 and 2.
                if (sharedPreferences.getString("host_" + index, null) != null) {
                    connections.add(new BookmarkItem(LocationType.SFTP, index, sharedPreferences.getString("name_" + index, null), sharedPreferences.getString("username_" + index, "anonymous")));
                }
            }
            return connections;
        }

        public void removeConnection(int index) {
            this.context.getSharedPreferences("SFTPPrefs", Context.MODE_PRIVATE).edit().remove("name_" + index).remove("host_" + index).remove("port_" + index).remove("username_" + index).remove("password_" + index).remove("name_" + index).commit();
        }

        void saveConnection(int index, String host, int port, String username, String password, String name) {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("SFTPPrefs", Context.MODE_PRIVATE);
            int count = sharedPreferences.getInt("count", 0);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            // The password is stored encrypted, and ConnectTask decrypts it with the same cipher.
            edit.putString("host_" + index, host).putInt("port_" + index, port).putString("username_" + index, username).putString("password_" + index, SftpFileSystem.cipher.encrypt(password)).putString("name_" + index, name);
            // With count 2, saving index 2 raises count to 3; saving index 0 again leaves it at 2.
            if (index >= count) {
                edit.putInt("count", index + 1);
            }
            edit.commit();
        }

        public void testConnection(String host, int port, String username, String password, String name, ConnectionListener fileEventListener) {
            // On success, SftpConnectionCallback saves these details under the next free index and
            // reports that index.
            new ConnectTask(host, port, username, password, name, new SftpConnectionCallback(this, fileEventListener, host, port, username, password, name)).execute();
        }
    }
}
