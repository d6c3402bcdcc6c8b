package com.cyvelia.explorerfile.filemanager.activity;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final MainActivity activity;

    RefreshClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The listener is read at click time, so later reassignments take effect.
        activity.refreshListener.refresh();
    }
}
