/*
 * Runs on the UI thread after the FTP server stops and refreshes the owning fragment's state.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

class ServerStoppedRunnable implements Runnable {
    final FtpServerCallback callback;

    ServerStoppedRunnable(FtpServerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.connection.owner.updateState();
    }
}
