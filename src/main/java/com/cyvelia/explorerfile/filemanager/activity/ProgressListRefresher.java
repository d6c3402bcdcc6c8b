package com.cyvelia.explorerfile.filemanager.activity;

/**
 * Redraws the whole progress list; adapter must already be set by the service connection.
 */
class ProgressListRefresher implements Runnable {
    final FileProgressActivity progressActivity;

    ProgressListRefresher(FileProgressActivity progressActivity) {
        this.progressActivity = progressActivity;
    }

    @Override
    public void run() {
        progressActivity.adapter.notifyDataSetChanged();
    }
}
