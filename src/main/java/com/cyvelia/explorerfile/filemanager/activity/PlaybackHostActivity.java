package com.cyvelia.explorerfile.filemanager.activity;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.musicplayer.MusicService;
import com.cyvelia.explorerfile.filemanager.musicplayer.PlaybackControlsFragment;

/**
 * An activity that plays audio through the app's media browser service and shows the mini
 * playback controls while something is playing or paused. It connects to the service when a
 * file is first played, and again after each stop.
 */
public abstract class PlaybackHostActivity extends BaseActivity {

    boolean connecting;
    MediaBrowserCompat mediaBrowser;
    private MediaControllerCompat controller;
    private final MediaControllerCallback controllerCallback = new MediaControllerCallback(this);
    private Uri pendingUri;
    private Bundle pendingExtras;
    /** Connected when stopped: the connection is made again on the next start. */
    private boolean reconnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, MusicService.class),
                new MediaBrowserConnectionCallback(this), null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (reconnect) {
            reconnect = false;
            connect();
        }
        updateMediaState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
            controller = null;
        }
        if (mediaBrowser.isConnected() || connecting) {
            mediaBrowser.disconnect();
            reconnect = true;
        }
        connecting = false;
    }

    protected void connect() {
        if (!mediaBrowser.isConnected() && !connecting) {
            connecting = true;
            mediaBrowser.connect();
        }
    }

    public MediaControllerCompat getPlaybackController() {
        return controller;
    }

    /**
     * Plays the audio file; the extras carry the playlist ("PLAY_LIST") and the folder.
     */
    public void openPlayer(Uri uri, Bundle extras) {
        if (controller != null) {
            controller.getTransportControls().playFromUri(uri, extras);
        } else {
            pendingUri = uri;
            pendingExtras = extras;
            connect();
        }
    }

    void onControllerConnected(MediaSessionCompat.Token token) throws RemoteException {
        controller = new MediaControllerCompat(this, token);
        controller.registerCallback(controllerCallback);
        MediaControllerCompat.setMediaController(this, controller);
        showControls();
        if (pendingUri != null) {
            controller.getTransportControls().playFromUri(pendingUri, pendingExtras);
            pendingUri = null;
            pendingExtras = null;
        }
        updateMediaState();
    }

    void handleConnectionError() {
        controller = null;
        updateMediaState();
    }

    void onMediaConnectionLost() {
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
        }
        controller = null;
        showControls();
        updateMediaState();
    }

    /** Hands the controller on to the mini controls. */
    private void showControls() {
        Fragment controls = getSupportFragmentManager().findFragmentById(R.id.playback_controls);
        if (controls instanceof PlaybackControlsFragment) {
            ((PlaybackControlsFragment) controls).connectController(controller);
        }
    }

    /** Shows the mini controls while a track is playing, paused or buffering. */
    void updateMediaState() {
        View controls = findViewById(R.id.playback_controls);
        if (controls == null) {
            return;
        }
        PlaybackStateCompat state = controller == null ? null : controller.getPlaybackState();
        boolean active = state != null && state.getState() != PlaybackStateCompat.STATE_NONE
                && state.getState() != PlaybackStateCompat.STATE_STOPPED
                && state.getState() != PlaybackStateCompat.STATE_ERROR;
        controls.setVisibility(active ? View.VISIBLE : View.GONE);
    }
}
