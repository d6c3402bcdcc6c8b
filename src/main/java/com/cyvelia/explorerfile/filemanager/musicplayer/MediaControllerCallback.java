package com.cyvelia.explorerfile.filemanager.musicplayer;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Forwards playback state and metadata changes to the controls fragment.
 */
class MediaControllerCallback extends android.support.v4.media.session.c.a_2 {

    final PlaybackControlsFragment fragment;

    MediaControllerCallback(PlaybackControlsFragment playbackControlsFragment) {
        fragment = playbackControlsFragment;
    }

    @Override
    public void a(PlaybackStateCompat state) {
        com.example.android.uamp.utils.LogHelper.d(PlaybackControlsFragment.TAG,
                "Received playback state change to state ", state.a());
        // Every state change reaches the fragment after logging, with no filtering by state.
        fragment.onPlaybackStateChanged(state);
    }

    @Override
    public void a(MediaMetadataCompat metadata) {
        // Null metadata is dropped here, so the fragment's onMetadataChanged is never called with
        // null.
        if (metadata == null) {
            return;
        }
        com.example.android.uamp.utils.LogHelper.d(PlaybackControlsFragment.TAG, "Received metadata state change to mediaId=",
                metadata.a().a(),
                " song=", metadata.a().b());
        fragment.onMetadataChanged(metadata);
    }

}
