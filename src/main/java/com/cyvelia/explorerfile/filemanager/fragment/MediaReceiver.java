/*
 * Broadcast receiver that reloads the fragment's listing when an intent's data URI points at a
 * file inside the folder now shown.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;

class MediaReceiver extends BroadcastReceiver {
    final AbstractFileListFragment browser;

    MediaReceiver(AbstractFileListFragment browser) {
        super();
        this.browser = browser;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Uri uri = intent.getData();
        // Only category locations with a current path qualify, and the URI's parent path is
        // compared. For a URI path /x/Music/a.mp3, a reload happens only while /x/Music is open.
        if (uri != null && LocationType.isCategory(this.browser.getLocationType()) && this.browser.currentPath != null && PathUtils.isSamePath(this.browser.currentPath, PathUtils.parentPath(uri.getPath()))) {
            this.browser.reloadCurrent();
        }
    }
}
