package com.cyvelia.explorerfile.filemanager.m;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Ignores every loading event. loadThumbnail uses it when no result needs handling.
 */
class ManagerLoadingListener implements com.b.a.b.f.a_2 {
    final ThumbnailManager manager;

    ManagerLoadingListener(ThumbnailManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(String imageUri, View view) {
    }

    @Override
    public void a(String imageUri, View view, com.b.a.b.a.b_2 failReason) {
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void b(String imageUri, View view) {
    }
}
