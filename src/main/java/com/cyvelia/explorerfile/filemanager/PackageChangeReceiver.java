package com.cyvelia.explorerfile.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyvelia.explorerfile.filemanager.i.PathChangeListener;

import java.util.ArrayList;

/**
 * Hands each installed, changed or removed package on to the app's listeners (the app list).
 */
public class PackageChangeReceiver extends BroadcastReceiver {
    final FileManagerApp app;

    public PackageChangeReceiver(FileManagerApp app) {
        this.app = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Uri data = intent.getData();
        if (data == null || app.listeners == null) {
            return;
        }
        for (PathChangeListener listener : new ArrayList<PathChangeListener>(app.listeners)) {
            listener.onPathChanged(data.getSchemeSpecificPart());
        }
    }
}
