/*
 * Rebinds one row of the progress list to its operation without redrawing the whole list.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.view.View;

import com.cyvelia.explorerfile.filemanager.task.BaseOperation;
import com.cyvelia.explorerfile.filemanager.widget.ProgressListAdapter;

class ProgressItemUpdater implements Runnable {
    final FileProgressActivity progressActivity;
    final int position;
    final BaseOperation item;

    ProgressItemUpdater(FileProgressActivity progressActivity, int position, BaseOperation item) {
        this.progressActivity = progressActivity;
        this.position = position;
        this.item = item;
    }

    @Override
    public void run() {
        // ListView children cover only the visible rows, so the adapter position is turned into a
        // child index: position 7 with first visible position 5 gives child 2.
        View view = progressActivity.progressList.getChildAt(position - progressActivity.progressList.getFirstVisiblePosition());
        // A null view means the row is off screen and is left alone.
        if (view != null) {
            ProgressListAdapter.ProgressViewHolder holder = (ProgressListAdapter.ProgressViewHolder) view.getTag();
            holder.bind(item, position);
        }
    }
}
