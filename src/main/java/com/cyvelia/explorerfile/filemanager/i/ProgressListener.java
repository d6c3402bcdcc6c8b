/*
 * Callback that receives a running count against a total, both given as longs.
 */
package com.cyvelia.explorerfile.filemanager.i;

public interface ProgressListener {
    public void onProgress(long current, long total);
}
