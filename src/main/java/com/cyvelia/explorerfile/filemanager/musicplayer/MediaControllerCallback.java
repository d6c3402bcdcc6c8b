/*
 * Logs each callback from the media controller under the fragment's tag before handing the new
 * playback state or metadata to the fragment's own handlers of the same name.
 */
package com.cyvelia.explorerfile.filemanager.musicplayer;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Forwards playback state and metadata changes to the controls fragment.
 */
class MediaControllerCallback extends MediaControllerCompat.Callback {

    final PlaybackControlsFragment fragment;

    MediaControllerCallback(PlaybackControlsFragment playbackControlsFragment) {
        fragment = playbackControlsFragment;
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        com.example.android.uamp.utils.LogHelper.d(PlaybackControlsFragment.TAG,
                "Received playback state change to state ", state.getState());
        fragment.onPlaybackStateChanged(state);
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        // Null metadata is dropped without logging, so the fragment keeps what it showed before.
        if (metadata == null) {
            return;
        }
        com.example.android.uamp.utils.LogHelper.d(PlaybackControlsFragment.TAG, "Received metadata state change to mediaId=",
                metadata.getDescription().getMediaId(),
                " song=", metadata.getDescription().getTitle());
        fragment.onMetadataChanged(metadata);
    }

}
