/*
 * Handles the storage status broadcast registered in onAttach. It reapplies the grid setup and
 * then runs a full refresh, which reloads every enabled tile.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StorageStatusReceiver extends BroadcastReceiver {
    final FileListFragment fragment;

    StorageStatusReceiver(FileListFragment fileListFragment) {
        this.fragment = fileListFragment;
    }

    public void onReceive(Context context, Intent intent) {
        // Ignored while isAdded() is false.
        if (this.fragment.isAdded()) {
            this.fragment.configureGrid();
            this.fragment.refresh();
        }
    }
}
