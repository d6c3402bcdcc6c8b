package com.android.ex.photo.provider;

/**
 * Stand-in for the AOSP photo viewer's (com.android.ex.photo) cursor contract: the columns of
 * the photo list that the viewer pages through.
 */
public final class PhotoContract {
    private PhotoContract() {
    }

    public interface PhotoViewColumns {
        /** Identifies the photo. */
        String URI = "uri";
        /** Shown as the action bar title. */
        String NAME = "_display_name";
        /** The full-size image to load. */
        String CONTENT_URI = "contentUri";
        /** A small image shown until the full one is loaded; may be null. */
        String THUMBNAIL_URI = "thumbnailUri";
        String CONTENT_TYPE = "contentType";
    }

    public interface PhotoQuery {
        String[] PROJECTION = {
                PhotoViewColumns.URI,
                PhotoViewColumns.NAME,
                PhotoViewColumns.CONTENT_URI,
                PhotoViewColumns.THUMBNAIL_URI,
                PhotoViewColumns.CONTENT_TYPE
        };
    }
}
