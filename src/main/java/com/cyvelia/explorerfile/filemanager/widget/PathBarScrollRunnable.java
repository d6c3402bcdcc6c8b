package com.cyvelia.explorerfile.filemanager.widget;

import android.view.View;

class PathBarScrollRunnable implements Runnable {
    final PathBar pathBar;

    PathBarScrollRunnable(PathBar pathBar) {
        this.pathBar = pathBar;
    }

    @Override
    public void run() {
        // Scrolls the path bar fully to its right end.
        pathBar.scrollView.fullScroll(View.FOCUS_RIGHT);
    }
}
