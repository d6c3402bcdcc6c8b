/*
 * Mirrors the media controller of the host activity. It attaches to the host's controller on start
 * and detaches on stop. While attached, the session's metadata and playback state drive the title,
 * the album art and the play/pause icon. Button taps go back out as transport commands through the
 * same controller.
 */
package com.cyvelia.explorerfile.filemanager.musicplayer;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.activity.PlaybackHostActivity;
import com.example.android.uamp.AlbumArtCache;

/**
 * The mini player: title, album art and a play/pause button; a tap opens the full-screen player.
 */
public class PlaybackControlsFragment extends Fragment {
    public static final String TAG = "PlaybackControls";

    ImageView albumArt;
    private TextView title;
    private ImageButton playPause;
    private MediaControllerCompat controller;
    /**
     * Kept in one final field so the instance that was registered is the same one that gets
     * unregistered.
     */
    private final MediaControllerCallback callback = new MediaControllerCallback(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_playback_controls, container, false);
        albumArt = (ImageView) root.findViewById(R.id.album_art);
        title = (TextView) root.findViewById(R.id.title);
        playPause = (ImageButton) root.findViewById(R.id.play_pause);
        playPause.setOnClickListener(new PlayPauseClickListener(this));
        root.setOnClickListener(new FullScreenClickListener(this));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        connectController(((PlaybackHostActivity) getActivity()).getPlaybackController());
    }

    @Override
    public void onStop() {
        super.onStop();
        connectController(null);
    }

    /** Follows the host's media controller; null stops following. */
    public void connectController(MediaControllerCompat newController) {
        // The old controller is dropped first, so callbacks never arrive from two controllers at
        // once.
        if (controller != null) {
            controller.unregisterCallback(callback);
        }
        controller = newController;
        if (controller != null) {
            // The views are brought up to date from the controller's current values before
            // registering, since the callback reports only later changes.
            onMetadataChanged(controller.getMetadata());
            onPlaybackStateChanged(controller.getPlaybackState());
            controller.registerCallback(callback);
        }
    }

    void onMetadataChanged(MediaMetadataCompat metadata) {
        // Returns early before onCreateView has set the views, and on missing metadata, leaving
        // the old title shown.
        if (metadata == null || title == null) {
            return;
        }
        MediaDescriptionCompat description = metadata.getDescription();
        title.setText(description.getTitle());
        Uri art = description.getIconUri();
        if (art != null) {
            // Art with a URI is fetched through the shared album art cache; without one the
            // default art is shown at once.
            AlbumArtCache.getInstance().fetch(art.toString(), new AlbumArtCallback(this));
        } else {
            albumArt.setImageResource(R.drawable.ic_default_art);
        }
    }

    void onPlaybackStateChanged(PlaybackStateCompat state) {
        if (playPause == null) {
            return;
        }
        // Buffering and connecting count as playing, so the button offers pause while a track is
        // loading; a null state shows play.
        boolean playing = state != null && (state.getState() == PlaybackStateCompat.STATE_PLAYING
                || state.getState() == PlaybackStateCompat.STATE_BUFFERING
                || state.getState() == PlaybackStateCompat.STATE_CONNECTING);
        playPause.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
        playPause.setContentDescription(getString(playing ? R.string.pause : R.string.play));
    }

    /**
     * Does nothing while no controller is attached, for instance after onStop.
     */
    void playMedia() {
        if (controller != null) {
            controller.getTransportControls().play();
        }
    }

    void pauseMedia() {
        if (controller != null) {
            controller.getTransportControls().pause();
        }
    }
}
