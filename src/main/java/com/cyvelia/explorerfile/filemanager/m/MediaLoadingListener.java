package com.cyvelia.explorerfile.filemanager.m;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.cyvelia.explorerfile.filemanager.category.FileItem;

/**
 * Callback for displayMedia loads. When an image finishes loading, it has the manager set the
 * overlay's visibility from the item's content type and tag the image view with the item's URI.
 * Start, failure and cancel do nothing, so after a failed load the overlay and tag keep whatever
 * they held before.
 */
class MediaLoadingListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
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
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        manager.updateMediaViews(imageView, overlayView, item);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
