package com.cyvelia.explorerfile.filemanager.widget;

class PathBarScrollRunnable implements Runnable {
    final PathBar pathBar;

    PathBarScrollRunnable(PathBar pathBar) {
        this.pathBar = pathBar;
    }

    @Override
    public void run() {
        // 66 is View.FOCUS_RIGHT, so this scrolls the path bar fully to its right end.
        pathBar.scrollView.fullScroll(66);
    }
}
