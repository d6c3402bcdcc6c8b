package com.cyvelia.explorerfile.filemanager.m;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class ThumbnailDecoder extends com.b.a.b.b.a_2  {
    public ThumbnailDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    class ExifInfo extends com.b.a.b.b.a_2.a_3 {
        public ExifInfo() {
            super();
        }

        public ExifInfo(int rotation, boolean flipHorizontal) {
            super(rotation, flipHorizontal);
        }
    }

    class DecodedImage extends com.b.a.b.b.a_2.b_2 {
        public DecodedImage(com.b.a.b.a.e imageSize, com.b.a.b.b.a_2.a_3 imageOrientation) {
            super(imageSize, imageOrientation);
        }
    }

    /**
     * Decodes only the image bounds, not the pixels, to build the size and orientation info.
     */
    @Override
    protected com.b.a.b.b.a_2.b_2 a(InputStream imageStream, com.b.a.b.b.c decodingInfo) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // inJustDecodeBounds fills outWidth and outHeight without allocating a bitmap. This reads
        // from imageStream.
        BitmapFactory.decodeStream(imageStream, null, options);

        com.b.a.b.b.a_2.a_3 exif;

        if (decodingInfo.h()) {
            int exifOrientation = com.android.ex.photo.e.a_2.a(b(imageStream, decodingInfo), -1L);
            exif = new ExifInfo(exifOrientation, false);
        }
        else {
            // Exif handling is off for this decode, so default orientation info is used.
            exif = new ExifInfo();
        }

        return new DecodedImage(new com.b.a.b.a.e(options.outWidth, options.outHeight, exif.b), exif);
    }

    @Override
    public Bitmap a(com.b.a.b.b.c decodingInfo) {
        // Passes straight to the base decode.
        return super.a(decodingInfo);
    }

}
