package com.cyvelia.explorerfile.filemanager.i;

import com.cyvelia.explorerfile.filemanager.LocationType;

/**
 * Callbacks for selecting files and running file operations at a location type.
 */
public interface FileEventListener {
    public void onFileSelected(LocationType location);

    public void onFileSelectedAt(LocationType location, int stack);

    public void onFileOperation(LocationType location, String operation, int stack, String path);
}
