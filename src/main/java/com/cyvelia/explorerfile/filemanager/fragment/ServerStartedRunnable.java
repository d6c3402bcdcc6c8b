/*
 * Runs on the UI thread after the FTP server starts and refreshes the owning fragment's state.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

class ServerStartedRunnable implements Runnable {
    final FtpServerCallback callback;

    ServerStartedRunnable(FtpServerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.connection.owner.updateState();
    }
}
