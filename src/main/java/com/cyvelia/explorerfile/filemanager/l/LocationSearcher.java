/*
 * Runs one search below a path in a storage location and passes matches to an ItemListListener.
 * execute opens a FileSource for the location, searches on the calling thread, sends
 * onLoadComplete and then ends the source. The search is given this object as its Cancelable, so
 * markDone from another thread makes isCancelled true, which the search can poll to stop early.
 */
package com.cyvelia.explorerfile.filemanager.l;

import android.content.Context;

import com.cyvelia.explorerfile.filemanager.LocationSettings;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.async.Cancelable;
import com.cyvelia.explorerfile.filemanager.category.FileInfoLoaderFactory;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.i.ItemListListener;

public class LocationSearcher implements Cancelable {
    Context context;
    LocationType location;
    int storageIndex;
    private ItemListListener listener;
    /**
     * Read and set under the object's lock in markDone and isCancelled; execute resets it before
     * each search.
     */
    boolean done;

    public LocationSearcher(Context context, LocationType type, int storageIndex, ItemListListener listener) {
        this.context = context;
        this.location = type;
        this.storageIndex = storageIndex;
        this.listener = listener;
    }

    /**
     * Always returns true.
     */
    public synchronized boolean markDone() {
        done = true;
        return done;
    }

    @Override
    public synchronized boolean isCancelled() {
        return done;
    }

    public void execute(String path, String query) {
        boolean showHidden = LocationSettings.isShowHidden(context, location, storageIndex, false);
        FileSource loader = FileInfoLoaderFactory.create(location, storageIndex);
        loader.begin();

        // A null path searches from the location's root.
        if (path == null) {
            path = location.getRootPath();
        }

        // Cleared just before the search starts, so a markDone made before this point has no
        // effect on the search.
        done = false;
        loader.search(path, query, showHidden, listener, this);
        // onLoadComplete is sent whether the search ran to the end or was marked done.
        listener.onLoadComplete();

        // Pairs with the begin call above.
        loader.end();
    }
}
