package com.cyvelia.explorerfile.filemanager.m;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.support.v7.a.p;
import android.view.View;

class ThumbnailLoadingListener implements com.b.a.b.f.a_2 {
    final ThumbnailManager manager;
    final int size;
    final p callback;

    ThumbnailLoadingListener(ThumbnailManager manager, int size, p callback) {
        this.manager = manager;
        this.size = size;
        this.callback = callback;
    }

    @Override
    public void a(String imageUri, View view) {
    }

    @Override
    public void a(String imageUri, View view, com.b.a.b.a.b_2 failReason) {
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        // Skips null results and any bitmap whose height or width is 1, which covers the 1x1
        // placeholder.
        if (loadedImage == null || loadedImage.getHeight() == 1 || loadedImage.getWidth() == 1) {
            return;
        }

        // Center-crops and scales to size x size before wrapping the bitmap in a drawable for the
        // callback.
        loadedImage = ThumbnailUtils.extractThumbnail(loadedImage, size, size);
        callback.a(new BitmapDrawable(manager.context.getResources(), loadedImage));
    }

    @Override
    public void b(String imageUri, View view) {
    }
}
