/*
 * Connects the app to a local SFTP server, cuts and restores the network by broadcasting
 * connectivity changes, and checks that the open remote listing reloads with a file added while
 * offline. The server started by the test is stopped by stopServer after it.
 */
package com.cyvelia.explorerfile.filemanager;

import static com.cyvelia.explorerfile.filemanager.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.fragment.BasePasteFragment;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** Job 40, network: when the network comes back, an open remote location connects again and lists anew. */
@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    private SshServer sshd;

    @After
    public void stopServer() throws Exception {
        // stop(true) shuts the server down at once, without waiting for open sessions.
        sshd.stop(true);
    }

    /**
     * Sets the active network the app will read, null meaning none, and then broadcasts the
     * change.
     */
    private static void network(MainActivity activity, NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(info);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void networkComesBack() throws Exception {
        File root = Files.createTempDirectory("sftp").toFile();
        Files.write(new File(root, "hello.txt").toPath(), "hello".getBytes());
        sshd = SftpTest.startSftpServer(root);
        MainActivity activity = startApp();
        login(addRemote(activity, 3, "sftp"), "127.0.0.1", sshd.getPort(), "tester", "secret");
        waitFor(() -> activity.getCurrentFragment().getLocationType() == LocationType.SFTP);
        BasePasteFragment sftp = activity.getCurrentFragment();
        // Only hello.txt at first.
        waitFor(() -> names(sftp).size() == 1);

        network(activity, null);
        // Written while offline, so it can only show through a new listing after reconnecting.
        Files.write(new File(root, "new.txt").toPath(), "new".getBytes());
        // Wi-Fi, available and connected.
        network(activity, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        waitFor(() -> names(sftp).size() == 2);
        // Both files listed, hello.txt first.
        assertEquals(Arrays.asList("hello.txt", "new.txt"), names(sftp));
    }
}
