package com.cyvelia.explorerfile.filemanager;

import static com.cyvelia.explorerfile.filemanager.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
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
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(root, "../" + root.getName() + ".key").toPath()));
        sshd.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "secret".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        sshd.start();
        return sshd;
    }

    @After
    public void stopServer() throws Exception {
        sshd.stop(true);
    }

    /** Copies the named file of one location to the current folder of another through the clipboard. */
    static void copy(MainActivity activity, BasePasteFragment from, String name, Bookmark to) {
        tap(from, name, false);
        click(from.getView(), R.id.bottom_menu_copy);
        activity.openBookmark(to, "tab", false);
        idle();
        click(activity.getPasteBar(), R.id.bottom_menu_paste);
    }

    @Test
    public void sftp() throws Exception {
        final File root = Files.createTempDirectory("sftp").toFile();
        Files.write(new File(root, "hello.txt").toPath(), "hello".getBytes());
        new File(root, "docs").mkdir();
        sshd = startSftpServer(root);
        final File local = Environment.getExternalStorageDirectory();
        Files.write(new File(local, "up.txt").toPath(), "up".getBytes());
        final MainActivity activity = startApp();
        bindCommandService();

        login(addRemote(activity, 3, "sftp"), "127.0.0.1", sshd.getPort(), "tester", "secret");
        waitFor(() -> activity.getCurrentFragment().getLocationType() == LocationType.SFTP);
        final BasePasteFragment sftp = activity.getCurrentFragment();
        waitFor(() -> names(sftp).size() == 2);
        assertEquals(Arrays.asList("docs", "hello.txt"), names(sftp));

        // server -> local storage
        copy(activity, sftp, "hello.txt", Bookmark.fromType(activity, LocationType.MAINSTORAGE));
        waitFor(() -> new File(local, "hello.txt").length() == 5);
        assertEquals("hello", new String(Files.readAllBytes(new File(local, "hello.txt").toPath())));
        // local storage -> server
        final BasePasteFragment storage = activity.getCurrentFragment();
        waitFor(() -> names(storage).contains("up.txt"));
        copy(activity, storage, "up.txt", Bookmark.fromItem(activity, com.cyvelia.explorerfile.filemanager.category.SftpFileSystem.getSettings(activity).getConnection(0)));
        waitFor(() -> new File(root, "up.txt").length() == 2 && names(sftp).contains("up.txt"));

        // rename on the server
        tap(sftp, "up.txt", false);
        click(sftp.getView(), R.id.bottom_menu_rename);
        AlertDialog rename = dialog(activity, "rename");
        ((EditText) rename.findViewById(R.id.file_name)).setText("renamed.txt");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> new File(root, "renamed.txt").exists() && !new File(root, "up.txt").exists());
        // delete on the server
        waitFor(() -> names(sftp).contains("renamed.txt"));
        tap(sftp, "hello.txt", false);
        click(sftp.getView(), R.id.bottom_menu_delete);
        final AlertDialog delete = dialog(activity, "delete");
        waitFor(() -> delete.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !new File(root, "hello.txt").exists() && !names(sftp).contains("hello.txt"));
        assertEquals(Arrays.asList("docs", "renamed.txt"), names(sftp));
    }
}
