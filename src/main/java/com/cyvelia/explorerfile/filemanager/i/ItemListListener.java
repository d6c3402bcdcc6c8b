package com.cyvelia.explorerfile.filemanager.i;

import com.cyvelia.explorerfile.filemanager.category.FileItem;

import java.util.List;

public interface ItemListListener {
    public void onItemsLoaded(List<FileItem> items);

    /**
     * LocationSearcher calls this once the search ends, whether it ran to the end or was marked done.
     */
    public void onLoadComplete();
}
