/*
 * LRU cache of file lists whose capacity is counted in list entries rather than in number of
 * lists.
 */
package com.cyvelia.explorerfile.filemanager.storage2;

import android.util.LruCache;

import com.cyvelia.explorerfile.filemanager.category.FileItem;

import java.util.List;

class ListLruCache extends LruCache<String, List<FileItem>> {
    final FileListCache owner;

    ListLruCache(FileListCache owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(String key, List<FileItem> value) {
        return weightOf(key, value);
    }

    protected int weightOf(String key, List<FileItem> value) {
        // Empty lists weigh 1, so lists of 0 and 500 items cost 1 and 500.
        return Math.max(1, value.size());
    }
}
