/*
 * Image decoder for the thumbnail loader that measures an image's size and orientation before the
 * library decodes it. defineImageSizeAndRotation reads only the bounds from the stream. When the
 * decoding info asks for Exif parameters, it rewinds the stream with resetStream and reads the
 * orientation through the photo Exif helper. Decoding itself is left to the base class. The two
 * nested classes only expose the base class's constructors.
 */
package com.cyvelia.explorerfile.filemanager.m;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ThumbnailDecoder extends com.nostra13.universalimageloader.core.decode.BaseImageDecoder  {
    public ThumbnailDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    class ExifInfo extends com.nostra13.universalimageloader.core.decode.BaseImageDecoder.ExifInfo {
        public ExifInfo() {
            super();
        }

        public ExifInfo(int rotation, boolean flipHorizontal) {
            super(rotation, flipHorizontal);
        }
    }

    class DecodedImage extends com.nostra13.universalimageloader.core.decode.BaseImageDecoder.ImageFileInfo {
        public DecodedImage(com.nostra13.universalimageloader.core.assist.ImageSize imageSize, com.nostra13.universalimageloader.core.decode.BaseImageDecoder.ExifInfo imageOrientation) {
            super(imageSize, imageOrientation);
        }
    }

    @Override
    protected com.nostra13.universalimageloader.core.decode.BaseImageDecoder.ImageFileInfo defineImageSizeAndRotation(InputStream imageStream, com.nostra13.universalimageloader.core.decode.ImageDecodingInfo decodingInfo) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, but it still
        // reads from the stream, which is why the stream is reset before the Exif read.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(imageStream, null, options);

        com.nostra13.universalimageloader.core.decode.BaseImageDecoder.ExifInfo exif;

        if (decodingInfo.shouldConsiderExifParams()) {
            // The orientation found becomes the rotation, with no horizontal flip.
            int exifOrientation = com.android.ex.photo.util.Exif.getOrientation(resetStream(imageStream, decodingInfo), -1L);
            exif = new ExifInfo(exifOrientation, false);
        }
        else {
            exif = new ExifInfo();
        }

        // The size carries the Exif rotation, or the default rotation when Exif is not considered.
        return new DecodedImage(new com.nostra13.universalimageloader.core.assist.ImageSize(options.outWidth, options.outHeight, exif.rotation), exif);
    }

    @Override
    public Bitmap decode(com.nostra13.universalimageloader.core.decode.ImageDecodingInfo decodingInfo) throws IOException {
        return super.decode(decodingInfo);
    }

}
