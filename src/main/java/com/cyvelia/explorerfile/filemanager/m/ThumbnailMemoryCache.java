package com.cyvelia.explorerfile.filemanager.m;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Memory cache for thumbnails, bounded by the bytes of its bitmaps; the least recently used
 * entries go first. The image loader keys entries as uri + "_" + width + "x" + height.
 */
public class ThumbnailMemoryCache implements com.nostra13.universalimageloader.cache.memory.MemoryCache {
    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<String, Bitmap>(0, 0.75f, true);
    private final int maxSize;
    private int size;

    /**
     * @param memClass the most bytes the cache may hold.
     */
    public ThumbnailMemoryCache(int memClass) {
        this.maxSize = memClass;
    }

    @Override
    public synchronized boolean put(String key, Bitmap value) {
        if (key == null || value == null) {
            return false;
        }
        size += sizeOf(value);
        Bitmap previous = map.put(key, value);
        if (previous != null) {
            size -= sizeOf(previous);
        }
        trimToSize();
        return true;
    }

    @Override
    public synchronized Bitmap get(String key) {
        return key == null ? null : map.get(key);
    }

    @Override
    public synchronized Bitmap remove(String key) {
        Bitmap previous = key == null ? null : map.remove(key);
        if (previous != null) {
            size -= sizeOf(previous);
        }
        return previous;
    }

    @Override
    public synchronized Collection<String> keys() {
        return new ArrayList<String>(map.keySet());
    }

    @Override
    public synchronized void clear() {
        map.clear();
        size = 0;
    }

    /**
     * The bitmap cached for uri at any size, or null.
     */
    public synchronized Bitmap getBitmap(String uri) {
        String prefix = uri + "_";
        for (Map.Entry<String, Bitmap> entry : map.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                return get(entry.getKey());
            }
        }
        return null;
    }

    /**
     * Drops every entry whose key starts with uri, i.e. that image and, for a folder, what lies
     * under it.
     */
    public synchronized void removeEntries(String uri) {
        Iterator<Map.Entry<String, Bitmap>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Bitmap> entry = it.next();
            if (entry.getKey().startsWith(uri)) {
                size -= sizeOf(entry.getValue());
                it.remove();
            }
        }
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Bitmap>> it = map.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            Map.Entry<String, Bitmap> eldest = it.next();
            size -= sizeOf(eldest.getValue());
            it.remove();
        }
    }

    private static int sizeOf(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
