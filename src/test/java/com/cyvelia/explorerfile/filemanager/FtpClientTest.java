package com.cyvelia.explorerfile.filemanager;

import static com.cyvelia.explorerfile.filemanager.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.fragment.BasePasteFragment;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** The FTP / FTPS client (job 27) against Apache FtpServer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FtpClientTest {
    /**
     * Held in a field so `stopServer` can stop it even when an assertion fails midway through the
     * test.
     */
    private FtpServer server;

    /**
     * An FTP server on a free port of 127.0.0.1 serving root to "anonymous" and to "tester" with password
     * "secret"; explicit TLS on request, with a self-signed key made by keytool.
     */
    static FtpServer startFtpServer(File root) throws Exception {
        // The keystore, log and users file sit beside the served folder rather than inside it, so
        // they never appear in its listings; the final FTPS check counts exactly two entries.
        File keystore = new File(root.getPath() + ".p12");
        // keytool from the running JDK makes a self-signed RSA key pair for CN=127.0.0.1.
        // `waitFor` blocks until the keystore is written before the SSL factory reads it, and
        // keytool's output goes to a log file instead of the console.
        new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "ftp",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2")
                .redirectErrorStream(true).redirectOutput(new File(root.getPath() + ".log")).start().waitFor();
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystorePassword("secret");
        ssl.setKeystoreType("PKCS12");
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        // Passive and active data connections are both pinned to loopback, so neither mode offers
        // or uses another address.
        data.setPassiveAddress("127.0.0.1");
        data.setActiveLocalAddress("127.0.0.1");
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port; `port()` reads the bound one once the server
        // has started.
        listener.setPort(0);
        // With SSL set on the listener, clients can upgrade with TLS on request, while the plain
        // FTP logins below still work on the same port.
        listener.setSslConfiguration(ssl.createSslConfiguration());
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        File usersFile = new File(root.getPath() + ".users");
        // An empty properties file backs the user manager, which saves both users into it.
        usersFile.createNewFile();
        users.setFile(usersFile);
        UserManager userManager = users.createUserManager();
        for (String name : new String[]{"anonymous", "tester"}) {
            BaseUser user = new BaseUser();
            user.setName(name);
            // Only tester has a password; anonymous gets none, and the first login relies on that.
            user.setPassword("tester".equals(name) ? "secret" : null);
            user.setHomeDirectory(root.getPath());
            // `WritePermission` lets both users upload, rename, create folders and delete, all of
            // which the test performs.
            user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
            userManager.save(user);
        }
        factory.setUserManager(userManager);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    /** The port that the server listens on. */
    static int port(FtpServer server) {
        // Casts to the library's default implementation because the `FtpServer` interface exposes
        // no listener. It is called after `start`, when port 0 has been replaced by the bound
        // port.
        return ((org.apache.ftpserver.impl.DefaultFtpServer) server).getListener("default").getPort();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void ftpClient() throws Exception {
        // A fresh temp folder per run, so its listing starts with only `hello.txt`.
        final File root = Files.createTempDirectory("ftp").toFile();
        Files.write(new File(root, "hello.txt").toPath(), "hello".getBytes());
        server = startFtpServer(root);
        int port = port(server);
        final File local = new File(LocationType.MAINSTORAGE.getRootPath());
        Files.write(new File(local, "up.txt").toPath(), "up".getBytes());
        final MainActivity activity = startApp();
        bindCommandService();

        // anonymous, passive
        login(addRemote(activity, 1, "ftp"), "127.0.0.1", port, null, null);
        // The login completes asynchronously, so the test polls until an FTP fragment is current
        // before reading its list.
        waitFor(() -> activity.getCurrentFragment().getLocationType() == LocationType.FTP);
        final BasePasteFragment anonymous = activity.getCurrentFragment();
        waitFor(() -> names(anonymous).contains("hello.txt"));

        // with a user, active mode: download, upload, rename, mkdir, delete
        AlertDialog dialog = addRemote(activity, 1, "ftp");
        // Active mode is chosen in the dialog before logging in as tester.
        dialog.findViewById(R.id.server_mode_active).performClick();
        login(dialog, "127.0.0.1", port, "tester", "secret");
        waitFor(() -> activity.getCurrentFragment().getLocationKey() == 1);
        final BasePasteFragment ftp = activity.getCurrentFragment();
        waitFor(() -> names(ftp).contains("hello.txt"));
        // Copying into main storage switches the screen to the storage fragment, which is picked
        // up next.
        copyTo(activity, ftp, "hello.txt", Bookmark.fromType(activity, LocationType.MAINSTORAGE));
        final BasePasteFragment storage = activity.getCurrentFragment();
        waitForList(storage, "hello.txt", "up.txt");
        // "hello" is 5 bytes, so length 5 means the download is complete.
        assertEquals(5, new File(local, "hello.txt").length());
        // Uploads `up.txt` into the root "/" of location key 1. Its 2 bytes appearing in the
        // served folder confirm the transfer.
        copyTo(activity, storage, "up.txt", Bookmark.create(LocationType.FTP, 1, "/", "/", true));
        waitFor(() -> new File(root, "up.txt").length() == 2 && names(ftp).contains("up.txt"));
        renameOnScreen(activity, ftp, "up.txt", "renamed.txt");
        waitFor(() -> new File(root, "renamed.txt").exists() && names(ftp).contains("renamed.txt"));
        // New folder is opened from the options menu. `idle` lets the dialog appear before it is
        // looked up by name.
        shadowOf(activity).clickMenuItem(R.id.menu_new_folder);
        idle();
        AlertDialog folder = dialog(activity, "createFileName");
        ((EditText) folder.findViewById(R.id.file_name)).setText("made");
        folder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> new File(root, "made").isDirectory() && names(ftp).contains("made"));
        deleteOnScreen(activity, ftp, "hello.txt");
        waitFor(() -> !new File(root, "hello.txt").exists() && !names(ftp).contains("hello.txt"));

        // FTPS with explicit TLS lists the same folder
        login(addRemote(activity, 2, "ftps"), "127.0.0.1", port, "tester", "secret");
        waitFor(() -> activity.getCurrentFragment().getLocationKey() == 2);
        final BasePasteFragment ftps = activity.getCurrentFragment();
        // Exactly two entries remain, `made` and `renamed.txt`: `hello.txt` was deleted and
        // `up.txt` renamed.
        waitFor(() -> names(ftps).size() == 2);
        assertEquals(Arrays.asList("made", "renamed.txt"), names(ftps));
    }
}
