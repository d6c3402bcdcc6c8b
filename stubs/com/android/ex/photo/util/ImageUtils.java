package com.android.ex.photo.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.android.ex.photo.loaders.PhotoBitmapLoaderInterface.BitmapResult;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the AOSP photo viewer's (com.android.ex.photo) image helpers: decoding a local
 * image scaled down to a size and turned upright by its EXIF orientation.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * Decodes the image at uri so that neither side is above maxSize (no limit when 0 or less).
     * On any failure, out of memory included, the result holds no bitmap and STATUS_EXCEPTION.
     */
    public static BitmapResult createLocalBitmap(ContentResolver resolver, Uri uri, int maxSize) {
        BitmapResult result = new BitmapResult();
        result.status = BitmapResult.STATUS_EXCEPTION;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = open(resolver, uri);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return result;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (maxSize > 0) {
                while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > maxSize) {
                    options.inSampleSize *= 2;
                }
            }
            Bitmap bitmap;
            in = open(resolver, uri);
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                return result;
            }
            int orientation;
            in = open(resolver, uri);
            try {
                orientation = Exif.getOrientation(in, -1);
            } finally {
                in.close();
            }
            if (orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            result.bitmap = bitmap;
            result.status = BitmapResult.STATUS_SUCCESS;
        } catch (IOException e) {
            result.bitmap = null;
        } catch (SecurityException e) {
            result.bitmap = null;
        } catch (OutOfMemoryError e) {
            result.bitmap = null;
        }
        return result;
    }

    private static InputStream open(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return in;
    }
}
