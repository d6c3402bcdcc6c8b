package com.example.android.uamp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the UAMP sample's (com.example.android.uamp) album-art cache: fetch() loads the
 * image at an art URL (file: or http: URLs; whatever java.net.URL opens) off the UI thread,
 * scales it to a big image and an icon, keeps both in a memory cache and calls the listener back
 * on the UI thread.
 */
public final class AlbumArtCache {
    private static final String TAG = "AlbumArtCache";
    private static final int MAX_CACHE_BYTES = 12 * 1024 * 1024;
    private static final int MAX_ART_SIZE = 800;
    private static final int MAX_ICON_SIZE = 128;
    private static final int BIG = 0;
    private static final int ICON = 1;

    private static AlbumArtCache instance;

    private final LruCache<String, Bitmap[]> cache = new LruCache<String, Bitmap[]>(MAX_CACHE_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap[] value) {
            return value[BIG].getByteCount() + value[ICON].getByteCount();
        }
    };

    private AlbumArtCache() {
    }

    public static synchronized AlbumArtCache getInstance() {
        if (instance == null) {
            instance = new AlbumArtCache();
        }
        return instance;
    }

    /** Calls back at once when artUrl is cached, otherwise after loading it in the background. */
    public void fetch(final String artUrl, final FetchListener listener) {
        Bitmap[] cached = cache.get(artUrl);
        if (cached != null) {
            listener.onAlbumArtLoaded(artUrl, cached[BIG], cached[ICON]);
            return;
        }
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    Bitmap big = load(artUrl, MAX_ART_SIZE);
                    Bitmap[] art = {big, scale(big, MAX_ICON_SIZE)};
                    cache.put(artUrl, art);
                    return art;
                } catch (IOException e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Bitmap[]) {
                    Bitmap[] art = (Bitmap[]) result;
                    listener.onAlbumArtLoaded(artUrl, art[BIG], art[ICON]);
                } else {
                    listener.onAlbumArtError(artUrl, (Exception) result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static Bitmap load(String artUrl, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = new URL(artUrl).openStream();
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        in = new URL(artUrl).openStream();
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("not an image: " + artUrl);
        }
        return scale(bitmap, maxSize);
    }

    /** bitmap shrunk, keeping its shape, so that neither side is above maxSize. */
    private static Bitmap scale(Bitmap bitmap, int maxSize) {
        float factor = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (factor >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }

    /** Receives the fetched art on the UI thread. */
    public abstract static class FetchListener {
        public abstract void onAlbumArtLoaded(String artUrl, Bitmap bitmap, Bitmap icon);

        public void onAlbumArtError(String artUrl, Exception e) {
            Log.e(TAG, "album art of " + artUrl + " could not be loaded", e);
        }
    }
}
