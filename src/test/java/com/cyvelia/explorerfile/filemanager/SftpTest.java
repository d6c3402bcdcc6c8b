/*
 * Runs the app's SFTP location against an in-process Apache MINA SSHD server. startSftpServer
 * serves a temp folder on a free loopback port. The test logs in through Home's add-remote dialog,
 * checks the listing and owner-only permissions, and copies a file each way between SFTP and main
 * storage. It then renames and deletes on the server, checking each result both on disk under the
 * served folder and in the on-screen list. The sshd field holds the server so that stopServer can
 * shut it down after the test.
 */
package com.cyvelia.explorerfile.filemanager;

import static com.cyvelia.explorerfile.filemanager.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.fragment.AbstractFileListFragment;
import com.cyvelia.explorerfile.filemanager.fragment.BasePasteFragment;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.Collections;

/** SFTP (job 26) against Apache MINA SSHD on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SftpTest {
    private SshServer sshd;

    /** An SFTP server on a free port of 127.0.0.1 for user "tester", password "secret", serving root. */
    static SshServer startSftpServer(File root) throws Exception {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the OS pick a free port; the test reads the bound one back with getPort()
        // when logging in.
        sshd.setPort(0);
        // The host key is generated into a file beside the served folder (its path plus .key),
        // outside the tree that clients see.
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(root.getPath() + ".key").toPath()));
        sshd.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "secret".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // VirtualFileSystemFactory makes root appear as "/" to the client, so "/hello.txt" below
        // is root/hello.txt on disk.
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        sshd.start();
        return sshd;
    }

    @After
    public void stopServer() throws Exception {
        // stop(true) closes at once instead of waiting for open sessions to end.
        sshd.stop(true);
    }

    @Test
    public void sftp() throws Exception {
        final File root = Files.createTempDirectory("sftp").toFile();
        Files.write(new File(root, "hello.txt").toPath(), "hello".getBytes());
        new File(root, "docs").mkdir();
        sshd = startSftpServer(root);
        final File local = new File(LocationType.MAINSTORAGE.getRootPath());
        Files.write(new File(local, "up.txt").toPath(), "up".getBytes());
        final MainActivity activity = startApp();
        bindCommandService();

        login(addRemote(activity, 3, "sftp"), "127.0.0.1", sshd.getPort(), "tester", "secret");
        waitFor(() -> activity.getCurrentFragment().getLocationType() == LocationType.SFTP);
        final BasePasteFragment sftp = activity.getCurrentFragment();
        // names returns entries in shown order; waiting for both before comparing keeps a
        // half-loaded list from failing the equality.
        waitFor(() -> names(sftp).size() == 2);
        assertEquals(Arrays.asList("docs", "hello.txt"), names(sftp));
        // a file that only its owner (the login) may read and write is readable and writable
        Files.setPosixFilePermissions(new File(root, "hello.txt").toPath(), PosixFilePermissions.fromString("rw-------"));
        // getFile takes the path as the server shows it, rooted at the served folder.
        FileItem own = ((AbstractFileListFragment) sftp).animatePasteButtons().getFile("/hello.txt");
        assertTrue(own.canRead() && own.canWrite());

        // hello.txt is 5 bytes, so a length of 5 on local disk shows the download finished before
        // the content is compared.
        copyTo(activity, sftp, "hello.txt", Bookmark.fromType(activity, LocationType.MAINSTORAGE));
        waitFor(() -> new File(local, "hello.txt").length() == 5);
        assertEquals("hello", new String(Files.readAllBytes(new File(local, "hello.txt").toPath())));
        final BasePasteFragment storage = activity.getCurrentFragment();
        waitForList(storage, "hello.txt", "up.txt");
        // The target is a bookmark for the SFTP location's "/" folder. up.txt is 2 bytes, so
        // length 2 on the server together with the list entry shows both the upload and the list
        // refresh.
        copyTo(activity, storage, "up.txt", Bookmark.create(LocationType.SFTP, 0, "/", "/", true));
        waitFor(() -> new File(root, "up.txt").length() == 2 && names(sftp).contains("up.txt"));

        renameOnScreen(activity, sftp, "up.txt", "renamed.txt");
        waitFor(() -> new File(root, "renamed.txt").exists() && names(sftp).contains("renamed.txt"));
        deleteOnScreen(activity, sftp, "hello.txt");
        waitFor(() -> !new File(root, "hello.txt").exists() && !names(sftp).contains("hello.txt"));
        // Only docs and renamed.txt remain: up.txt was renamed and hello.txt deleted.
        assertEquals(Arrays.asList("docs", "renamed.txt"), names(sftp));
    }
}
