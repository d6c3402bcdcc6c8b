/*
 * Runs an anonymous FTP server over the device's external storage root, bound to the Wi-Fi
 * address, for as long as the service instance lives: onCreate starts it and onDestroy stops it.
 * The port comes from the default preferences, where -1 asks the system for a free one, and the
 * port actually used is read back after start. Every file the server hands out is wrapped in
 * StorageFile. Its hidden flag and listings follow the showHidden field, which the screen may
 * change while the server runs. Start results are kept, so a callback set later still learns the
 * address or the error.
 */
package com.cyvelia.explorerfile.filemanager.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.cyvelia.explorerfile.filemanager.FileManagerApp;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FileSystemFactory;
import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * FTP server on the device (Apache FtpServer). It runs while the service is bound: it starts when
 * FtpServerFragment binds and stops when the fragment unbinds. Anonymous users read and write the
 * device's storage root; hidden files are listed only when asked for.
 */
public class FtpServerService extends Service {
    private static final String PREF_PORT = "ftp_server_port";
    private static final int DEFAULT_PORT = 2121;

    /**
     * Static, so isRunning answers without a bound instance; volatile since it is read from
     * threads other than the one that starts and stops the server.
     */
    private static volatile boolean running;

    private final IBinder binder = new LocalBinder();
    private FtpServer server;
    /**
     * The port the listener actually bound, set only after a successful start.
     */
    private int port;
    /**
     * Message of the exception that stopped the start, kept until a callback is set; it stays null
     * after a successful start.
     */
    private String startError;
    /**
     * Volatile because the server's session threads read it in StorageFile while the screen sets
     * it.
     */
    private volatile boolean showHidden;
    private ServerCallback callback;

    /**
     * Handed to local clients so they call the service's methods directly.
     */
    public class LocalBinder extends Binder {
        public FtpServerService getService() {
            return FtpServerService.this;
        }
    }

    /**
     * Server events for the screen.
     */
    public interface ServerCallback {
        void onServerStarted();

        void onServerStopped();

        void onMessage(String message);
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * Whether the port is free, tried on the loopback address: a port taken on every address shows
     * there too.
     */
    public static boolean isPortAvailable(int port) {
        try {
            // Binds with a backlog of 1 on the address that getByName(null) returns; any
            // IOException, such as the port already being bound, counts as not available.
            ServerSocket socket = new ServerSocket(port, 1, InetAddress.getByName(null));
            socket.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static int getDefaultPort() {
        return DEFAULT_PORT;
    }

    /**
     * The stored port; -1 means a random free port.
     */
    public static int getPort(Context context) {
        // Falls back to 2121 when nothing is stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_PORT, DEFAULT_PORT);
    }

    public static void setPort(Context context, int port) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_PORT, port).apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Starting in onCreate means the server is up before any client receives the binder.
        startServer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopServer();
        super.onDestroy();
    }

    /**
     * The callback hears at once how the start went: the address to enter, or the error.
     */
    public void setCallback(ServerCallback callback) {
        this.callback = callback;
        // The start ran in onCreate, before any callback could be set, so onServerStarted was
        // missed; the outcome is sent again here as a message. Nothing is sent if the start failed
        // with an exception that had no message.
        String message = running ? getAddress() : startError;
        if (callback != null && message != null) {
            callback.onMessage(message);
        }
    }

    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
    }

    /**
     * The address on the Wi-Fi network, like ftp://192.168.1.5:2121/.
     */
    public String getAddress() {
        // Uses the port read back after start; before a start it is still 0.
        return "ftp://" + getHost() + ":" + port + "/";
    }

    /**
     * The device's address on the Wi-Fi network, the one address the server listens on.
     */
    private String getHost() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    private void startServer() {
        try {
            FtpServerFactory serverFactory = new FtpServerFactory();

            ListenerFactory listenerFactory = new ListenerFactory();
            int storedPort = getPort(this);
            // A stored -1 becomes 0, which lets the system pick a free port.
            listenerFactory.setPort(storedPort < 0 ? 0 : storedPort);
            // Binding to the Wi-Fi address keeps the server off other interfaces and makes
            // getAddress name the address it listens on.
            listenerFactory.setServerAddress(getHost());
            Listener listener = listenerFactory.createListener();
            serverFactory.addListener("default", listener);

            // The user manager holds one user named anonymous, with the storage root as its home
            // and WritePermission as its only authority.
            UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
            BaseUser user = new BaseUser();
            user.setName("anonymous");
            user.setHomeDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
            List<Authority> authorities = new ArrayList<Authority>();
            authorities.add(new WritePermission());
            user.setAuthorities(authorities);
            userManager.save(user);
            serverFactory.setUserManager(userManager);
            // Sessions see files through StorageFile instead of through the native files directly.
            serverFactory.setFileSystem(new StorageFileSystemFactory());

            server = serverFactory.createServer();
            server.start();
            // With port 0 the listener reports the port it was given.
            port = listener.getPort();
            // Set only after start returned, so isRunning never reports a server that failed to
            // start.
            running = true;
            // Null when called from onCreate, since no screen has set a callback yet.
            if (callback != null) {
                callback.onServerStarted();
            }
        } catch (FtpException | RuntimeException e) {
            FileManagerApp.logError("FTP server: " + e.getMessage());
            // Kept for setCallback; server is nulled so that stopServer skips stopping it.
            startError = e.getMessage();
            server = null;
        }
    }

    private void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
        // Cleared even when the start failed; being static, the flag reads false everywhere from
        // here on.
        running = false;
        if (callback != null) {
            callback.onServerStopped();
        }
    }

    /**
     * The native file system, seen through files that follow the show-hidden setting.
     */
    private class StorageFileSystemFactory implements FileSystemFactory {
        private final NativeFileSystemFactory nativeFactory = new NativeFileSystemFactory();

        @Override
        public FileSystemView createFileSystemView(User user) throws FtpException {
            // Each view wraps the native view for that user: navigation and path lookup are
            // delegated, and every file it hands out is wrapped in StorageFile.
            final FileSystemView view = nativeFactory.createFileSystemView(user);
            return new FileSystemView() {
                @Override
                public FtpFile getHomeDirectory() throws FtpException {
                    return new StorageFile(view.getHomeDirectory());
                }

                @Override
                public FtpFile getWorkingDirectory() throws FtpException {
                    return new StorageFile(view.getWorkingDirectory());
                }

                @Override
                public boolean changeWorkingDirectory(String dir) throws FtpException {
                    // Returns the native view's answer unchanged; the hidden setting plays no part
                    // in changing directory.
                    return view.changeWorkingDirectory(dir);
                }

                @Override
                public FtpFile getFile(String file) throws FtpException {
                    return new StorageFile(view.getFile(file));
                }

                @Override
                public boolean isRandomAccessible() throws FtpException {
                    return view.isRandomAccessible();
                }

                @Override
                public void dispose() {
                    view.dispose();
                }
            };
        }
    }

    /**
     * With show hidden, no file counts as hidden; without it, hidden files are left out of every
     * listing.
     */
    private class StorageFile implements FtpFile {
        private final FtpFile file;

        StorageFile(FtpFile file) {
            this.file = file;
        }

        @Override
        public String getAbsolutePath() {
            return file.getAbsolutePath();
        }

        @Override
        public String getName() {
            return file.getName();
        }

        @Override
        public boolean isHidden() {
            // Example: with showHidden off, a file the native view reports hidden stays hidden;
            // with it on, isHidden is false for every file.
            return !showHidden && file.isHidden();
        }

        @Override
        public boolean isDirectory() {
            return file.isDirectory();
        }

        @Override
        public boolean isFile() {
            return file.isFile();
        }

        @Override
        public boolean doesExist() {
            return file.doesExist();
        }

        @Override
        public boolean isReadable() {
            return file.isReadable();
        }

        @Override
        public boolean isWritable() {
            return file.isWritable();
        }

        @Override
        public boolean isRemovable() {
            return file.isRemovable();
        }

        @Override
        public String getOwnerName() {
            return file.getOwnerName();
        }

        @Override
        public String getGroupName() {
            return file.getGroupName();
        }

        @Override
        public int getLinkCount() {
            return file.getLinkCount();
        }

        @Override
        public long getLastModified() {
            return file.getLastModified();
        }

        @Override
        public boolean setLastModified(long time) {
            return file.setLastModified(time);
        }

        @Override
        public long getSize() {
            return file.getSize();
        }

        @Override
        public Object getPhysicalFile() {
            return file.getPhysicalFile();
        }

        @Override
        public boolean mkdir() {
            return file.mkdir();
        }

        @Override
        public boolean delete() {
            return file.delete();
        }

        /**
         * Files handed out by this view are all wrapped, so the cast unwraps a destination that
         * was obtained from it.
         */
        @Override
        public boolean move(FtpFile destination) {
            // The native file moves only onto another native file.
            return file.move(((StorageFile) destination).file);
        }

        @Override
        public List<? extends FtpFile> listFiles() {
            // A null listing from the native file is passed on as null rather than as an empty
            // list.
            List<? extends FtpFile> children = file.listFiles();
            if (children == null) {
                return null;
            }
            List<FtpFile> result = new ArrayList<FtpFile>();
            for (FtpFile child : children) {
                // Each child is checked against its native hidden flag, then wrapped so that it
                // follows the setting too.
                if (showHidden || !child.isHidden()) {
                    result.add(new StorageFile(child));
                }
            }
            return result;
        }

        @Override
        public OutputStream createOutputStream(long offset) throws IOException {
            return file.createOutputStream(offset);
        }

        @Override
        public InputStream createInputStream(long offset) throws IOException {
            return file.createInputStream(offset);
        }

        /**
         * Equality and hash follow the wrapped file, so two wrappers around the same native file
         * are interchangeable in sets and maps.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof StorageFile && file.equals(((StorageFile) obj).file);
        }

        @Override
        public int hashCode() {
            return file.hashCode();
        }
    }
}
