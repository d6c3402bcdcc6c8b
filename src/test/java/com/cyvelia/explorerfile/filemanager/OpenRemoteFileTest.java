/*
 * Opens a file from a local SFTP server in an outside viewer and checks that an edited copy is
 * written back. The file is fetched into a local copy, and the viewer intent points at that copy.
 * The test changes the copy, returns a result to the activity, and waits for the server's file to
 * change. The server is stopped in finally whatever the outcome.
 */
package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;

import org.apache.sshd.server.SshServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Job 16, remote files: fetched into the cache before another app views them; an edited copy goes back. */
@RunWith(RobolectricTestRunner.class)
public class OpenRemoteFileTest {

    @Test
    public void openRemoteFileAndSyncBack() throws Exception {
        File server = Files.createTempDirectory("sftp").toFile();
        // "old" is the content the fetched copy must show.
        Files.write(new File(server, "remote.txt").toPath(), "old".getBytes());
        SshServer sshd = SftpTest.startSftpServer(server);
        try {
            OpenAndShareTest.textViewerApp();
            MainActivity activity = AppTestSupport.startApp();
            AppTestSupport.bindCommandService();
            // The credentials must match those the test server accepts.
            AppTestSupport.login(AppTestSupport.addRemote(activity, 3, "sftp"), "127.0.0.1", sshd.getPort(), "tester", "secret");
            AppTestSupport.waitFor(() -> activity.getCurrentFragment().getLocationType() == LocationType.SFTP
                    && AppTestSupport.names(activity.getCurrentFragment()).contains("remote.txt"));
            AppTestSupport.tap(activity.getCurrentFragment(), "remote.txt", true);
            // fetched into the cache first, then viewed there
            AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
            Intent view = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("text/plain", view.getType());
            // The data is a file Uri, so its path is the local copy.
            File copy = new File(view.getData().getPath());
            assertEquals("old", new String(Files.readAllBytes(copy.toPath())));

            // the viewer edits the copy; back in the app, the copy goes back to the server
            Files.write(copy.toPath(), "edited".getBytes());
            // Moves the copy's modification time a minute past now, so it is later than any time
            // noted when the file was fetched.
            copy.setLastModified(System.currentTimeMillis() + 60000);
            // Returning RESULT_OK for the view intent replays the viewer coming back to the app.
            shadowOf(activity).receiveResult(view, Activity.RESULT_OK, null);
            File remote = new File(server, "remote.txt");
            // 6 bytes is the length of "edited".
            AppTestSupport.waitFor(() -> remote.length() == 6);
            assertEquals("edited", new String(Files.readAllBytes(remote.toPath())));
        } finally {
            sshd.stop(true);
        }
    }
}
