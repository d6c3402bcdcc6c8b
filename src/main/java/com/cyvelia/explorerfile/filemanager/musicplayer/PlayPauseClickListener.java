/*
 * Toggles playback from the controls fragment's play/pause button: it reads the current state from
 * the host activity's playback controller and asks the fragment to play or pause.
 */
package com.cyvelia.explorerfile.filemanager.musicplayer;

import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.activity.PlaybackHostActivity;

class PlayPauseClickListener implements View.OnClickListener {

    final PlaybackControlsFragment fragment;

    PlayPauseClickListener(PlaybackControlsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PlaybackStateCompat stateObj =
                ((PlaybackHostActivity) fragment.getActivity()).getPlaybackController().getPlaybackState();
        // With no state reported yet, the state counts as STATE_NONE, so the first press starts
        // playback.
        final int state = stateObj == null ?
                PlaybackStateCompat.STATE_NONE : stateObj.getState();
        com.example.android.uamp.utils.LogHelper.d(PlaybackControlsFragment.TAG, "Button pressed, in state " + state);
        // Presses from any other view are only logged by the line above.
        if (v.getId() == R.id.play_pause) {
            com.example.android.uamp.utils.LogHelper.d(PlaybackControlsFragment.TAG, "Play button pressed, in state " + state);
            // Paused, stopped or idle means play; playing, buffering or connecting means pause;
            // any other state, such as an error, does nothing.
            if (state == PlaybackStateCompat.STATE_PAUSED
                    || state == PlaybackStateCompat.STATE_STOPPED
                    || state == PlaybackStateCompat.STATE_NONE) {
                fragment.playMedia();
            } else if (state == PlaybackStateCompat.STATE_PLAYING
                    || state == PlaybackStateCompat.STATE_BUFFERING
                    || state == PlaybackStateCompat.STATE_CONNECTING) {
                fragment.pauseMedia();
            }
        }
    }
}
