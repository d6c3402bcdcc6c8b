/*
 * Checks what the application does when it is created under Robolectric: it is the shared
 * instance, it counts the launch, and it registers its broadcast receivers. The test then sends a
 * package-added broadcast and checks that a PathChangeListener added to the app receives the
 * package name.
 */
package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyvelia.explorerfile.filemanager.i.PathChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileManagerAppTest {

    private static boolean registered(FileManagerApp app, String receiverClass) {
        // Receivers are matched by simple class name, so renaming a receiver class breaks this
        // lookup; false means no receiver of that name is registered.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver().getClass().getSimpleName().equals(receiverClass)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void onCreateSetsUpTheApp() {
        FileManagerApp app = (FileManagerApp) RuntimeEnvironment.getApplication();
        assertSame(app, FileManagerApp.getInstance());
        // preferences initialised: the first launch is counted
        assertEquals(2L, app.getSharedPreferences("USER_SETTINGS", Context.MODE_PRIVATE).getLong("launch_count", 0));
        assertTrue(registered(app, "PackageChangeReceiver"));
        // storage manager started: it listens for media mounts
        assertTrue(registered(app, "MediaMountReceiver"));

        // the package receiver hands a changed package on to the app list
        final List<String> changed = new ArrayList<String>();
        app.addListener(new PathChangeListener() {
            @Override
            public void onPathChanged(String path) {
                changed.add(path);
            }
        });
        // The data URI is package:org.example.app, and the listener is expected to get only the
        // part after the scheme.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.app")));
        // Robolectric delivers broadcasts through the main looper, so it is idled before the
        // listener's list is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, changed.size());
        assertEquals("org.example.app", changed.get(0));
    }
}
