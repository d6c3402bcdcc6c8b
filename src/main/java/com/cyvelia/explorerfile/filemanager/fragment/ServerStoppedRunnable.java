package com.cyvelia.explorerfile.filemanager.fragment;

class ServerStoppedRunnable implements Runnable {
    final FtpServerCallback callback;

    ServerStoppedRunnable(FtpServerCallback ftpservercallback) {
        callback = ftpservercallback;
    }

    @Override
    public void run() {
        // Stop triggers the same refresh as start; nothing here tells them apart.
        callback.connection.owner.updateState();
    }
}
