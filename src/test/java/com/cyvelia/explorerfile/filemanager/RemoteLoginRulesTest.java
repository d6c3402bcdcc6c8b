/*
 * Tries a wrong password against local SFTP, FTP and SMB servers and checks each refusal the same
 * way through refused. A toast must name the host, port and user, the server dialog must stay
 * open, and the Remote list must stay empty. The dialog is then dismissed for the next attempt.
 * Last, each connection preference file must hold no keys at all.
 */
package com.cyvelia.explorerfile.filemanager;

import static com.cyvelia.explorerfile.filemanager.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;

import org.apache.ftpserver.FtpServer;
import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A refused login (SFTP, FTP, SMB) is reported, keeps the dialog open and stores nothing. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLoginRulesTest {
    static {
        // Runs once when the class loads, before any test or server starts.
        sambaShare();
    }
    private SshServer sshd;
    private FtpServer ftpServer;

    /**
     * Both servers are assigned at the start of the test and stopped here even when an assertion
     * fails.
     */
    @After
    public void stopServers() throws Exception {
        sshd.stop(true);
        ftpServer.stop();
    }

    private static void refused(final MainActivity activity, AlertDialog server, String message) throws Exception {
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.isShowing());
        assertEquals(LocationType.REMOTE, activity.getCurrentFragment().getLocationType());
        ListView list = (ListView) activity.getCurrentFragment().getView().findViewById(R.id.list);
        // Footer rows are subtracted so only stored connections count; zero means nothing was
        // saved.
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Dismissing closes the dialog, so the next addRemote opens a fresh one.
        server.dismiss();
        idle();
    }

    @Test
    public void refusedLogins() throws Exception {
        File root = Files.createTempDirectory("remote").toFile();
        sshd = SftpTest.startSftpServer(root);
        ftpServer = FtpClientTest.startFtpServer(root);
        int ftpPort = FtpClientTest.port(ftpServer);
        MainActivity activity = startApp();

        AlertDialog server = addRemote(activity, 3, "sftp");
        login(server, "127.0.0.1", sshd.getPort(), "tester", "wrong");
        refused(activity, server, "Could not connect to 127.0.0.1:" + sshd.getPort() + " as tester");

        server = addRemote(activity, 1, "ftp");
        login(server, "127.0.0.1", ftpPort, "tester", "wrong");
        refused(activity, server, "Could not connect to 127.0.0.1:" + ftpPort + " as tester");

        // SMB takes an extra step: a choice dialog whose positive button opens the "smb" login
        // dialog.
        addRemote(activity, 0, "chooseSmb").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        server = dialog(activity, "smb");
        // Port 0 is passed through and shows up as ":0" in the expected message.
        login(server, "127.0.0.1", 0, "smbtest", "wrong");
        refused(activity, server, "Could not connect to 127.0.0.1:0 as smbtest");

        for (String prefs : new String[]{"SFTPPrefs", "FTPPrefs", "SMBPrefs"}) {
            // A size of 0 means not even a count key was written.
            assertEquals(0, activity.getSharedPreferences(prefs, Context.MODE_PRIVATE).getAll().size());
        }
    }
}
