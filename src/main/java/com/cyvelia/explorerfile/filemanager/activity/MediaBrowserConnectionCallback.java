/*
 * Reports the media browser connection outcome to the playback host activity. Every outcome clears
 * its connecting flag. Success hands the session token to the activity, a suspension reports the
 * lost connection, and a failure does nothing more.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;

class MediaBrowserConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
    final PlaybackHostActivity player;

    MediaBrowserConnectionCallback(PlaybackHostActivity player) {
        this.player = player;
    }

    @Override
    public void onConnected() {
        player.connecting = false;

        try {
            // A RemoteException here goes to handleConnectionError instead of propagating out of
            // the callback.
            player.onControllerConnected(player.mediaBrowser.getSessionToken());
        } catch (RemoteException e) {
            player.handleConnectionError();
        }
    }

    @Override
    public void onConnectionSuspended() {
        player.connecting = false;
        player.onMediaConnectionLost();
    }

    @Override
    public void onConnectionFailed() {
        player.connecting = false;
    }
}
