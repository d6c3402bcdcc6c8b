/*
 * Drives the add-remote flow against a local SFTP server that serves a temporary folder holding
 * one file. It checks that an empty host is refused while the dialog stays open, and that a full
 * login opens an SFTP location listing that file under the chosen display name. It then checks
 * that the stored password is no longer plain text and that the Remote list shows the new
 * connection.
 */
package com.cyvelia.explorerfile.filemanager;

import static com.cyvelia.explorerfile.filemanager.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.fragment.BasePasteFragment;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Adding a remote connection (job 24): the chooser, the server dialog, the stored connection. */
@RunWith(RobolectricTestRunner.class)
public class AddRemoteTest {
    private SshServer sshd;

    @After
    public void stopServer() throws Exception {
        sshd.stop(true);
    }

    @Test
    public void addRemoteConnection() throws Exception {
        File root = Files.createTempDirectory("sftp").toFile();
        Files.write(new File(root, "hello.txt").toPath(), "hello".getBytes());
        sshd = SftpTest.startSftpServer(root);
        final MainActivity activity = startApp();

        // Row 3 of the chooser is SFTP; the dialog it opens, tagged "sftp", comes prefilled with
        // port 22.
        AlertDialog server = addRemote(activity, 3, "sftp");
        assertEquals("22", ((TextView) server.findViewById(R.id.server_port)).getText().toString());
        // an empty host is refused
        server.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Enter a host", ShadowToast.getTextOfLatestToast());
        assertTrue(server.isShowing());

        ((EditText) server.findViewById(R.id.server_display)).setText("my server");
        login(server, "127.0.0.1", sshd.getPort(), "tester", "secret");
        // The connection is made in the background, so the test polls for the SFTP location
        // instead of asserting right after OK.
        waitFor(() -> activity.getCurrentFragment().getLocationType() == LocationType.SFTP);
        final BasePasteFragment sftp = activity.getCurrentFragment();
        waitFor(() -> names(sftp).contains("hello.txt"));
        assertEquals("my server", activity.getSupportActionBar().getTitle().toString());
        assertFalse(server.isShowing());
        // stored with the password encrypted
        String stored = activity.getSharedPreferences("SFTPPrefs", Context.MODE_PRIVATE).getString("password_0", null);
        // Passes only if something was stored under password_0 and the typed password does not
        // appear in it.
        assertFalse(stored == null || stored.isEmpty() || stored.contains("secret"));

        // The Remote list is reached through Home's tile, so Home is opened first.
        activity.openBookmark(Bookmark.fromType(activity, LocationType.HOME), "test", false);
        idle();
        openHomeTile(activity, LocationType.REMOTE);
        ListView list = (ListView) activity.getCurrentFragment().getView().findViewById(R.id.list);
        assertEquals("my server", ((Bookmark) list.getItemAtPosition(0)).getDisplayName());
    }
}
