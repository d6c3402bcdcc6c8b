package com.cyvelia.explorerfile.filemanager.i;

/**
 * Supplies a path and is told when that path has been taken.
 */
public interface PathSource {
    public String getPath();

    /**
     * NetworkMonitor.notifyListeners calls this right after getPath, once the path is recorded as
     * pending.
     */
    public void onPathUsed();
}
