package com.cyvelia.explorerfile.filemanager.m;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.cyvelia.explorerfile.filemanager.category.FileItem;

/**
 * Updates the video overlay and the URI tag after a successful load. Failures and cancellations
 * leave the views unchanged.
 */
class MediaLoadingListener implements com.b.a.b.f.a_2 {
    final ThumbnailManager manager;
    final ImageView imageView;
    final ImageView overlayView;
    final FileItem item;

    MediaLoadingListener(ThumbnailManager manager, ImageView imageView,
                         ImageView overlayView,
                         FileItem item) {
        this.manager = manager;
        this.imageView = imageView;
        this.overlayView = overlayView;
        this.item = item;
    }

    @Override
    public void a(String imageUri, View view) {
    }

    @Override
    public void a(String imageUri, View view, com.b.a.b.a.b_2 failReason) {
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        manager.updateMediaViews(imageView, overlayView, item);
    }

    @Override
    public void b(String imageUri, View view) {
    }
}
