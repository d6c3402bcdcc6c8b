/*
 * Opens FullScreenPlayerActivity from the controls fragment, passing the description of the track
 * currently loaded so the player can show it, and sends the tap as an analytics event.
 */
package com.cyvelia.explorerfile.filemanager.musicplayer;

import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.view.View;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.activity.PlaybackHostActivity;

class FullScreenClickListener implements View.OnClickListener {

    final PlaybackControlsFragment fragment;

    FullScreenClickListener(PlaybackControlsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), FullScreenPlayerActivity.class);
        // SINGLE_TOP reuses the player if it is already on top of the task instead of stacking a
        // second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        MediaMetadataCompat metadata =
                ((PlaybackHostActivity) fragment.getActivity()).getPlaybackController().getMetadata();
        // With no track loaded, the intent is sent without the description extra.
        if (metadata != null) {
            intent.putExtra(
                    "com.example.android.uamp.CURRENT_MEDIA_DESCRIPTION",
                    metadata.getDescription());
        }
        fragment.startActivity(intent);
        AnalyticsTracker.getInstance().event("music_player", "fullscreen").send();
    }
}
