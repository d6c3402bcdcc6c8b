/*
 * Sets up one shared image loader for thumbnails and uses it to show, preload and expire
 * thumbnails for file items and app entries. The static part builds the loader on first use: a
 * thumbnail size from screen density, a cache folder on external storage if there is one, a memory
 * cache of a tenth of the heap, the custom disk cache, downloader and decoder, and one set of
 * display options. Instances map an item to its thumbnail URI through a FileSource, or through the
 * APK icon reader for apps. They drop cached copies older than the item, then either read the
 * memory cache or hand the URI to the loader.
 */
package com.cyvelia.explorerfile.filemanager.m;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.cyvelia.explorerfile.filemanager.FileManagerApp;
import com.cyvelia.explorerfile.filemanager.StorageUtils;
import com.cyvelia.explorerfile.filemanager.apps.ApkIconReader;
import com.cyvelia.explorerfile.filemanager.apps.AppEntry;
import com.cyvelia.explorerfile.filemanager.async.TaskExecutors;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class ThumbnailManager {
    /**
     * Both stay 0 until computeThumbSize sets them from the screen density; once set they are
     * never recomputed, not even by reset.
     */
    private static int thumbWidth = 0;
    private static int thumbHeight = 0;
    /**
     * Set once the shared ImageLoader has been initialised with it; initLoader and reset test it
     * for null.
     */
    private static ImageLoaderConfiguration imageLoader;
    private static DisplayImageOptions displayOptions;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Destroys the running loader, if there is one, and builds a new one, so the cache folder and
     * the external-cache choice are made again.
     */
    public static synchronized void reset(Context context) {
        if (imageLoader != null) {
            ImageLoader.getInstance().destroy();
            imageLoader = null;
            displayOptions = null;
        }
        initLoader(context);
    }

    /**
     * Also drives cacheOnDisk in the display options: thumbnails go to disk only when an external
     * cache folder exists.
     */
    private static boolean useExternalCache;
    private static synchronized void initLoader(Context context) {
        if (imageLoader != null) {
            return;
        }

        File cacheDir;
        if (StorageUtils.getExternalCacheDir(context) == null) {
            useExternalCache = false;
            cacheDir = context.getCacheDir();
        }
        else {
            useExternalCache = true;
            cacheDir = StorageUtils.getExternalCacheDir(context);
        }
        cacheDir = new File(cacheDir, "thumbnail" + thumbWidth + "x" + thumbHeight);
        cacheDir.mkdirs();

        // A tenth of the maximum heap in bytes, passed as the memory cache's size argument; for
        // example, a 256 MB heap gives about 26.8 million.
        int memClass = (int) (Runtime.getRuntime().maxMemory() * 0.1f);
        // Must run before the configuration below, which reads thumbWidth and thumbHeight.
        computeThumbSize(context);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(thumbWidth, thumbHeight)
                .diskCacheExtraOptions(thumbWidth, thumbHeight, null)
                .taskExecutor(TaskExecutors.getImageLoaderExecutor())
                .taskExecutorForCachedImages(TaskExecutors.getImageLoaderExecutor())
                .memoryCache(new ThumbnailMemoryCache(memClass))
                .diskCache(new ThumbnailDiskCache(cacheDir))
                .imageDownloader(new UriImageDownloader(context))
                .imageDecoder(new ThumbnailDecoder(false))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();

        imageLoader = config;
        // Only reached while imageLoader was null, so the singleton is initialised once per start
        // or reset.
        ImageLoader.getInstance().init(config);

        // RGB_565 uses half the memory per pixel of ARGB_8888 but has no alpha; power-of-two
        // sampling decodes at a reduced size near the thumbnail size; the main-looper handler
        // makes results reach views on the UI thread.
        displayOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(useExternalCache)
                .considerExifParams(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new ThumbnailDisplayer())
                .handler(mainHandler)
                .build();
    }

    /**
     * A 1×1 bitmap is logged and not shown, so the view keeps its previous image.
     */
    static class ThumbnailDisplayer implements com.nostra13.universalimageloader.core.display.BitmapDisplayer {
        @Override
        public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
            if (bitmap.getHeight() == 1 && bitmap.getWidth() == 1) {
                FileManagerApp.logError("Bitmap not loaded");
            }
            else {
                imageAware.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Every use of the loader goes through here, so the loader is built lazily on first use.
     */
    private static ImageLoader getLoader(Context context) {
        initLoader(context);
        return ImageLoader.getInstance();
    }

    private static DisplayImageOptions getDisplayOptions() {
        return displayOptions;
    }

    /**
     * Example: density 2.0 gives 128 by 128 pixels; density 1.5 gives 96 by 96.
     */
    private static void computeThumbSize(Context context) {
        if (thumbWidth == 0) {
            float density = context.getResources().getDisplayMetrics().density;
            thumbWidth = (int) (64 * density);
            thumbHeight = (int) (64 * density);
        }
    }

    /**
     * getDiskCache() is the disk cache and getMemoryCache() the memory cache, as the casts below show. This removes a
     * single URI from both.
     */
    public static void removeFromCache(Context context, String uri) {
        com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(uri, getLoader(context).getDiskCache());
        com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(uri, getLoader(context).getMemoryCache());
    }

    /**
     * Uses the custom caches' bulk removal rather than single-key removal; on disk it empties the
     * folder that deleteEntries derives from uri.
     */
    public static void deleteCached(Context context, String uri) {
        ((ThumbnailDiskCache) getLoader(context).getDiskCache()).deleteEntries(uri);
        ((ThumbnailMemoryCache) getLoader(context).getMemoryCache()).removeEntries(uri);
    }

    /**
     * Null when the entry is missing from disk.
     */
    public static File getCachedFile(Context context, String uri) {
        return ((ThumbnailDiskCache) getLoader(context).getDiskCache()).getCachedFile(uri);
    }

    Context context;
    /**
     * Maps a FileItem to its thumbnail URI; null means the item has no thumbnail, and every caller
     * then returns early.
     */
    private FileSource keyResolver;
    public ThumbnailManager(Context context, FileSource keyResolver) {
        this.context = context;
        this.keyResolver = keyResolver;
    }

    public void removeCached(String uri) {
        ThumbnailManager.deleteCached(context, uri);
    }

    /**
     * Drops the cached thumbnail from disk and memory when the disk file is older than the item's
     * last-modified time, so the next display reloads it. Example: a file written at 1000 and an
     * item modified at 2000 means removal. With no disk file nothing happens, even if memory still
     * holds a copy.
     */
    public void refreshIfStale(FileItem item) {
        String uri = keyResolver.getThumbnailUri(item);
        if (uri == null) {
            return;
        }

        ThumbnailDiskCache cache = (ThumbnailDiskCache) getLoader(context).getDiskCache();
        File file = cache.getCachedFile(uri);
        if (file == null) {
            return;
        }
        long imageTime = file.lastModified();
        if (imageTime < item.getLastModified()) {
            com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(uri, cache);
            com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(uri, getLoader(context).getMemoryCache());
        }
    }

    /**
     * Same check as refreshIfStale, compared against the app's last update time.
     */
    public void refreshItemIfStale(AppEntry item) {
        String uri = ApkIconReader.getInstance(context).getIconUri(item);
        if (uri == null) {
            return;
        }

        ThumbnailDiskCache cache = (ThumbnailDiskCache) getLoader(context).getDiskCache();
        File file = cache.getCachedFile(uri);
        if (file == null) {
            return;
        }
        long imageTime = file.lastModified();
        if (imageTime < item.getLastUpdateTime()) {
            com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(uri, cache);
            com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(uri, getLoader(context).getMemoryCache());
        }
    }

    public void cancelDisplay(ImageView imageView) {
        ImageLoader loader = getLoader(context);
        if (loader != null) {
            loader.cancelDisplayTask(imageView);
        }
    }

    public void displayThumbnail(AppEntry item, ImageView imageView) {
        // Cancelled first, so an earlier request on this view cannot complete later and overwrite
        // this one.
        getLoader(context).cancelDisplayTask(imageView);
        String uri = ApkIconReader.getInstance(context).getIconUri(item);
        if (uri == null) {
            return;
        }

        refreshItemIfStale(item);
        // A memory hit is set directly without going through the loader or the displayer.
        Bitmap cached = ((ThumbnailMemoryCache) getLoader(context).getMemoryCache()).getBitmap(uri);
        if (cached != null) {
            // A cached 1×1 bitmap returns without touching the view, leaving whatever it showed.
            if (cached.getHeight() == 1 && cached.getWidth() == 1) {
                return;
            }
            imageView.setImageBitmap(cached);
        }
        else {
            getLoader(context).displayImage(uri, imageView, getDisplayOptions());
        }
    }

    public void loadThumbnail(FileItem item) {
        String uri = keyResolver.getThumbnailUri(item);
        if (uri == null) {
            return;
        }

        // Loads into the caches without a view; the listener ignores the result.
        getLoader(context).loadImage(uri, getDisplayOptions(), new ManagerLoadingListener(this));
    }

    public void loadThumbnailDrawable(FileItem item, AlertDialog cb, int iconSize) {
        String uri = keyResolver.getThumbnailUri(item);
        if (uri == null) {
            return;
        }

        // The dialog's icon is set later, only when loading completes with an image wider and
        // taller than 1 pixel.
        getLoader(context).loadImage(uri, getDisplayOptions(), new ThumbnailLoadingListener(this, iconSize, cb));
    }

    public void displayMedia(FileItem item, ImageView imageView, ImageView typeView) {
        String uri = keyResolver.getThumbnailUri(item);
        if (uri == null) {
            return;
        }

        // Cancelled after the URI check, so an item with no thumbnail leaves any earlier request
        // on this view running.
        getLoader(context).cancelDisplayTask(imageView);
        getLoader(context).displayImage(uri, imageView, getDisplayOptions(),
                new MediaLoadingListener(this, imageView, typeView, item));
    }

    /**
     * Returns true only when the memory cache holds a real bitmap and the views were updated;
     * false leaves both views untouched.
     */
    public boolean displayCachedMedia(FileItem item, ImageView imageView, ImageView typeView) {
        String uri = keyResolver.getThumbnailUri(item);
        if (uri == null) {
            return false;
        }

        Bitmap cached = ((ThumbnailMemoryCache) getLoader(context).getMemoryCache()).getBitmap(uri);
        if (cached != null) {
            if (cached.getHeight() == 1 && cached.getWidth() == 1) {
                return false;
            }
            imageView.setImageBitmap(cached);
            updateMediaViews(imageView, typeView, item);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * The overlay shows only for content types starting with video, and the tag records which item
     * the image view now shows. getContentType must not return null, or startsWith throws.
     */
    void updateMediaViews(ImageView imageView, ImageView typeView, FileItem item) {
        String type = item.getContentType();
        if (type.startsWith("video")) {
            typeView.setVisibility(View.VISIBLE);
        }
        else {
            typeView.setVisibility(View.GONE);
        }
        imageView.setTag(item.getUriString());
    }
}
