package com.cyvelia.explorerfile.filemanager.m;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Callbacks for thumbnails that ThumbnailManager.loadThumbnail loads without a view. All four are
 * empty, so a load has only the effects the image loader itself gives it, such as filling the
 * caches the display options enable.
 */
class ManagerLoadingListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    final ThumbnailManager manager;

    ManagerLoadingListener(ThumbnailManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
