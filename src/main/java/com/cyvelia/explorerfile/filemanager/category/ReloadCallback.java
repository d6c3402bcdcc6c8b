/*
 * Listens for a FileListLoader load to finish and then calls FileListLoader.clearCache for the
 * stored Context with null and true. The map of loaded tabs is ignored.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.content.Context;

import com.cyvelia.explorerfile.filemanager.LocationType;

import java.util.HashMap;

final class ReloadCallback implements FileListLoader.LoadListener
{
    final Context context;

    ReloadCallback(Context context)
    {
        this.context = context;
    }

    @Override
    public void onLoaded(HashMap<LocationType, FileListLoader.FileMeta> newTabs)
    {
        FileListLoader.clearCache(this.context, null, true);
    }

}
