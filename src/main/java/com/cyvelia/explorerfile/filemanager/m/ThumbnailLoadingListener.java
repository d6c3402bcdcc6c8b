/*
 * Callback for loadThumbnailDrawable: once the image loads, it crops it to a size-by-size square
 * and sets it as the dialog's icon. A null image, or one with a height or width of 1, is ignored,
 * which also covers a 1×1 placeholder such as the one UriImageDownloader defines. Start, failure
 * and cancel do nothing.
 */
package com.cyvelia.explorerfile.filemanager.m;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.support.v7.app.AlertDialog;
import android.view.View;

class ThumbnailLoadingListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    final ThumbnailManager manager;
    final int size;
    final AlertDialog callback;

    ThumbnailLoadingListener(ThumbnailManager manager, int size, AlertDialog callback) {
        this.manager = manager;
        this.size = size;
        this.callback = callback;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage == null || loadedImage.getHeight() == 1 || loadedImage.getWidth() == 1) {
            return;
        }

        // extractThumbnail scales and center-crops the image to exactly size by size pixels.
        loadedImage = ThumbnailUtils.extractThumbnail(loadedImage, size, size);
        callback.setIcon(new BitmapDrawable(manager.context.getResources(), loadedImage));
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
