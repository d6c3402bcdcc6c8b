package com.android.ex.photo.loaders;

import android.graphics.Bitmap;

/**
 * Stand-in for the AOSP photo viewer's (com.android.ex.photo) bitmap loader type and its result.
 */
public interface PhotoBitmapLoaderInterface {
    /** A loaded bitmap, or null with STATUS_EXCEPTION when it could not be loaded. */
    class BitmapResult {
        public static final int STATUS_SUCCESS = 0;
        public static final int STATUS_EXCEPTION = 1;

        public Bitmap bitmap;
        public int status;
    }
}
