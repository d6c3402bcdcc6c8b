package com.cyvelia.explorerfile.filemanager.i;

/**
 * Sets a new path on an object
 */
public interface PathChangeListener {
    /**
     * @param path The new path.
     */
    public void onPathChanged(String path);
}
