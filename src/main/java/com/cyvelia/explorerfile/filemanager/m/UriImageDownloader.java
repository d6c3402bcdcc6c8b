/*
 * Image downloader for URIs whose scheme names a location. Icons for the APP location come from
 * the APK icon reader. Thumbnails for any other known location come from a FileSource made for
 * that location and the storage index in the host. Unknown schemes fall back to the base
 * downloader. createPlaceholderStream gives a PNG of one pixel, the 1×1 size that the thumbnail
 * display code skips.
 */
package com.cyvelia.explorerfile.filemanager.m;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.apps.ApkIconReader;
import com.cyvelia.explorerfile.filemanager.category.FileInfoLoaderFactory;
import com.cyvelia.explorerfile.filemanager.category.FileSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UriImageDownloader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {
    private static final Bitmap PLACEHOLDER = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    public static final InputStream createPlaceholderStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 has no effect.
        PLACEHOLDER.compress(Bitmap.CompressFormat.PNG, 0, stream);
        InputStream input = new ByteArrayInputStream(stream.toByteArray());
        return input;
    }

    private Context context;

    public UriImageDownloader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        Uri uri = Uri.parse(imageUri);
        String scheme = uri.getScheme();
        String path = uri.getPath();
        LocationType type = LocationType.findByKey(scheme);
        if (type == LocationType.APP) {
            return ApkIconReader.getInstance(context).openIconStream(uri);
        }
        else if (type != null) {
            // Example: host 2 picks storage index 2, an empty host picks 0, and a non-numeric host
            // throws NumberFormatException.
            int stack = uri.getHost().isEmpty() ? 0 : Integer.parseInt(uri.getHost());
            FileSource loader = FileInfoLoaderFactory.create(type, stack);
            return loader.openThumbnailStream(scheme, path);
        }
        else {
            return super.getStreamFromOtherSource(imageUri, extra);
        }
    }
}
