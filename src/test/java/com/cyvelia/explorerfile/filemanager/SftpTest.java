package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.fragment.BasePasteFragment;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SftpTest {
    private SshServer sshd;
    private File root;

    @Before
    public void startServer() throws Exception {
        root = Files.createTempDirectory("sftp-root").toFile();
        Files.write(new File(root, "hello.txt").toPath(), "hello".getBytes());
        new File(root, "docs").mkdir();
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(root.getParentFile(), root.getName() + ".key").toPath()));
        sshd.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "secret".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        sshd.start();
    }

    @After
    public void stopServer() throws Exception {
        sshd.stop(true);
    }

    static void log(String s) { System.out.println(System.currentTimeMillis() % 100000 + " " + s); }

    static ListView list(BasePasteFragment f) {
        return (ListView) f.getView().findViewById(R.id.list);
    }

    static boolean listed(BasePasteFragment f, String name) {
        ListView l = list(f);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (((FileItem) l.getAdapter().getItem(i)).getName().equals(name)) return true;
        }
        return false;
    }

    static void select(BasePasteFragment f, String name) {
        ListView l = list(f);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (((FileItem) l.getAdapter().getItem(i)).getName().equals(name)) l.setItemChecked(i, true);
        }
        AppTestSupport.idle();
    }

    static AlertDialog dialog(MainActivity a, String tag) {
        return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void sftp() throws Exception {
        File local = Environment.getExternalStorageDirectory();
        log("start");
        com.jcraft.jsch.Session ss = new com.jcraft.jsch.JSch().getSession("tester", "127.0.0.1", sshd.getPort());
        ss.setConfig("StrictHostKeyChecking", "no"); ss.setPassword("secret"); ss.connect(); ss.disconnect();
        log("raw jsch");
        final MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.bindCommandService();
        log("started");
        Files.write(new File(local, "up.txt").toPath(), "up".getBytes());
        activity.openBookmark(Bookmark.fromType(activity, LocationType.REMOTE), "drawer", false);
        AppTestSupport.idle();
        BasePasteFragment remote = activity.getCurrentFragment();
        remote.getView().findViewById(R.id.network_footer_bt_add).performClick();
        AppTestSupport.idle();
        ListView items = dialog(activity, "chooseRemote").getListView();
        items.performItemClick(items.getAdapter().getView(3, null, items), 3, 3);
        AppTestSupport.idle();
        AlertDialog server = dialog(activity, "sftp");
        ((EditText) server.findViewById(R.id.server_host)).setText("127.0.0.1");
        ((EditText) server.findViewById(R.id.server_port)).setText(Integer.toString(sshd.getPort()));
        ((EditText) server.findViewById(R.id.server_username)).setText("tester");
        ((EditText) server.findViewById(R.id.server_password)).setText("secret");
        server.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> activity.getCurrentFragment().getLocationType() == LocationType.SFTP);
        log("sftp open");
        final BasePasteFragment sftp = activity.getCurrentFragment();
        AppTestSupport.waitFor(() -> list(sftp).getAdapter().getCount() == 2);
        log("listed");

        select(sftp, "hello.txt");
        sftp.getView().findViewById(R.id.bottom_menu_copy).performClick();
        AppTestSupport.idle();
        activity.openBookmark(Bookmark.fromType(activity, LocationType.MAINSTORAGE), "drawer", false);
        AppTestSupport.idle();
        final BasePasteFragment storage = activity.getCurrentFragment();
        AppTestSupport.waitFor(() -> listed(storage, "up.txt"));
        activity.getPasteBar().findViewById(R.id.bottom_menu_paste).performClick();
        AppTestSupport.waitFor(() -> new File(local, "hello.txt").length() == 5);
        log("downloaded");
        assertEquals("hello", new String(Files.readAllBytes(new File(local, "hello.txt").toPath())));

        AppTestSupport.waitFor(() -> listed(storage, "hello.txt"));
        select(storage, "up.txt");
        storage.getView().findViewById(R.id.bottom_menu_copy).performClick();
        AppTestSupport.idle();
        activity.openBookmark(Bookmark.fromItem(activity, com.cyvelia.explorerfile.filemanager.category.SftpFileSystem.getSettings(activity).getConnection(0)), "tab", false);
        AppTestSupport.idle();
        activity.getPasteBar().findViewById(R.id.bottom_menu_paste).performClick();
        AppTestSupport.waitFor(() -> new File(root, "up.txt").length() == 2);
        log("uploaded");
        AppTestSupport.waitFor(() -> listed(sftp, "up.txt"));
        select(sftp, "up.txt");
        sftp.getView().findViewById(R.id.bottom_menu_rename).performClick();
        AppTestSupport.idle();
        AlertDialog rename = dialog(activity, "rename");
        ((EditText) rename.findViewById(R.id.file_name)).setText("renamed.txt");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> new File(root, "renamed.txt").exists() && !new File(root, "up.txt").exists());
        log("renamed");
        AppTestSupport.waitFor(() -> listed(sftp, "renamed.txt"));
        select(sftp, "hello.txt");
        sftp.getView().findViewById(R.id.bottom_menu_delete).performClick();
        AppTestSupport.idle();
        final AlertDialog delete = dialog(activity, "delete");
        AppTestSupport.waitFor(() -> delete.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == android.view.View.VISIBLE);
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> !new File(root, "hello.txt").exists());
        log("deleted");
        AppTestSupport.waitFor(() -> !listed(sftp, "hello.txt"));
    }
}
