/*
 * Forwards media controller changes to the playback host activity. Playback state changes and
 * metadata changes both call the same updateMediaState, and neither passes along the new value, so
 * the activity must read the current state itself.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

class MediaControllerCallback extends MediaControllerCompat.Callback {
    final PlaybackHostActivity player;

    MediaControllerCallback(PlaybackHostActivity player) {
        this.player = player;
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat stateCompat) {
        player.updateMediaState();
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadataCompat) {
        player.updateMediaState();
    }
}
