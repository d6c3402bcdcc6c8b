/*
 * Runs the app's own FTP server service and checks it from outside with a Commons Net client on
 * 127.0.0.1. Robolectric neither joins Wi-Fi nor creates bound services. So `setWifi` fakes a
 * network with a loopback address, and `start` registers the service's binder for `bindService`
 * before tapping Start, creating the service only if the tap bound it. The first test walks from
 * the Wi-Fi step to a running server, reads a file and stops the server through Back. The second
 * checks that a busy port is refused and that hidden files can be shown.
 */
package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.service.FtpServerService;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 32: the FTP server on the phone, reached with an FTP client on 127.0.0.1. */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class FtpServerTest {
    /**
     * Set by `start` and cleared when a test destroys the service itself, so `stopServer` does not
     * destroy it a second time.
     */
    private ServiceController<FtpServerService> service;

    @After
    public void stopServer() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Wi-Fi joined with the address 127.0.0.1, then the app's start and the Home tile "FTP server". */
    private MainActivity openServerScreen(boolean wifi) throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        // Set before the tile opens, so the first test can open the screen with Wi-Fi off and see
        // the Wi-Fi step.
        setWifi(wifi);
        AppTestSupport.openHomeTile(activity, LocationType.SERVER);
        return activity;
    }

    private static void setWifi(boolean on) throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // State, address and network id are all set. Network id -1 is Android's value for no
        // joined network; 1 stands for a joined one.
        shadowOf(wifi).setWifiState(on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setNetworkId(on ? 1 : -1);
        shadowOf(wifi).setConnectionInfo(info);
        // The broadcast lets components listening for Wi-Fi changes react, and `idle` runs them
        // before returning.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        AppTestSupport.idle();
    }

    /** Types the port and taps Start; Android creates the bound service, here the test does. */
    private void start(MainActivity activity, int port, boolean showHidden) {
        View view = activity.getCurrentFragment().getView();
        ((EditText) view.findViewById(R.id.port)).setText(String.valueOf(port));
        ((CheckBox) view.findViewById(R.id.show_hidden_files)).setChecked(showHidden);
        // Built but not yet created, so its binder can be handed to the bind that Start triggers.
        service = Robolectric.buildService(FtpServerService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, FtpServerService.class), service.get().onBind(null));
        view.findViewById(R.id.turn_on).performClick();
        // The service is created only when the tap led to a bind, matching what Android would do.
        if (!shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty()) {
            service.create();
        }
        AppTestSupport.idle();
    }

    private static FTPClient connect(int port) throws Exception {
        FTPClient ftp = new FTPClient();
        ftp.connect("127.0.0.1", port);
        // Anonymous login with an address-like password, the usual FTP convention; the test fails
        // at once if the login is refused.
        assertTrue(ftp.login("anonymous", "test@"));
        // Passive mode has the client open the data connections to the server.
        ftp.enterLocalPassiveMode();
        return ftp;
    }

    private static List<String> list(FTPClient ftp) throws Exception {
        List<String> names = new ArrayList<String>();
        for (FTPFile file : ftp.listFiles("/")) {
            names.add(file.getName());
        }
        return names;
    }

    private static int freePort() throws Exception {
        // Binds port 0 on loopback to learn a free port, then releases it for the service to use.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    @Test
    public void ftpServer() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        Files.write(new File(storage, "hello.txt").toPath(), "hello".getBytes());
        new File(storage, ".hidden").mkdir();
        MainActivity activity = openServerScreen(false);
        View view = activity.getCurrentFragment().getView();
        // With Wi-Fi off, the Wi-Fi step is what the screen shows.
        assertEquals(View.VISIBLE, view.findViewById(R.id.step_wifi).getVisibility());

        setWifi(true);
        // Joining Wi-Fi moves the already open screen on to the port step.
        assertEquals(View.VISIBLE, view.findViewById(R.id.step_port_setting).getVisibility());
        int port = freePort();
        start(activity, port, false);
        String address = "ftp://127.0.0.1:" + port + "/";
        assertEquals(address, ((TextView) view.findViewById(R.id.ip_address)).getText().toString());

        FTPClient ftp = connect(port);
        assertTrue(list(ftp).contains("hello.txt"));
        // Show hidden files was left unchecked, so `.hidden` stays out of the listing.
        assertFalse(list(ftp).contains(".hidden"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(ftp.retrieveFile("/hello.txt", out));
        assertEquals("hello", out.toString());
        ftp.disconnect();

        // Back asks first; OK stops the server.
        activity.onBackPressed();
        AppTestSupport.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // OK unbinds; a non-empty unbound list shows the screen let go of the service.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
        assertEquals(LocationType.HOME, activity.getCurrentFragment().getLocationType());
        // With its last client gone, Android destroys the service; here the test does.
        service.destroy();
        service = null;
        // `isRunning` is static, so it reports the state after destruction without needing the
        // instance.
        assertFalse(FtpServerService.isRunning());
    }

    /** A port in use is refused; hidden files are listed when asked. */
    @Test
    public void busyPortAndHiddenFiles() throws Exception {
        new File(Environment.getExternalStorageDirectory(), ".hidden").mkdir();
        MainActivity activity = openServerScreen(true);
        // The open socket keeps this port busy until after `start`, so the service's attempt to
        // use it fails.
        ServerSocket busy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        start(activity, busy.getLocalPort(), true);
        busy.close();
        // The toast names the refused port; `getLocalPort` still returns it after `close`.
        assertEquals(activity.getString(R.string.port_in_use, busy.getLocalPort()), ShadowToast.getTextOfLatestToast());
        assertFalse(FtpServerService.isRunning());

        int port = freePort();
        // A second `start` builds a new controller in the field and retries on a free port with
        // hidden files shown.
        start(activity, port, true);
        FTPClient ftp = connect(port);
        assertTrue(list(ftp).contains(".hidden"));
        ftp.disconnect();
    }
}
