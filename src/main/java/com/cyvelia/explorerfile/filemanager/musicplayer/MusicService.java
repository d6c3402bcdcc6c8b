/*
 * Plays one audio file at a time, and only clients from this app's own package can connect,
 * through the media session whose token is set at creation. A play-from-URI request brings a
 * playlist of file paths. Playing a URI looks up its path in that list to set the current index,
 * and each completion plays the next path until the list runs out, then stops the service. Each
 * playback change is published as a session state.
 */
package com.cyvelia.explorerfile.filemanager.musicplayer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The media browser service that the player connects to: plays a file's URI with MediaPlayer and
 * goes on through the playlist that came with it ("PLAY_LIST" extra).
 */
public class MusicService extends MediaBrowserServiceCompat implements MediaPlayer.OnCompletionListener {
    private MediaSessionCompat session;
    private MediaPlayer player;
    private List<String> playlist = new ArrayList<String>();
    /**
     * Index of the playing path in playlist, or -1 when the path is not in it; onCompletion plays
     * the entry after this one, so -1 leads to the first entry.
     */
    private int current = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, "MusicService");
        session.setCallback(new SessionCallback());
        // Connected browsers get their controller for this session from this token.
        setSessionToken(session.getSessionToken());
        setState(PlaybackStateCompat.STATE_NONE);
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        session.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Any other package gets a null root, which refuses its connection.
        return getPackageName().equals(clientPackageName) ? new BrowserRoot("root", null) : null;
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Nothing is offered for browsing, so the children list is always empty.
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Example: with three paths and current 1, path 2 plays next; with current 2 the list is
        // done, the state becomes stopped and the service stops itself.
        if (current + 1 < playlist.size()) {
            play(Uri.fromFile(new File(playlist.get(current + 1))));
        } else {
            setState(PlaybackStateCompat.STATE_STOPPED);
            stopSelf();
        }
    }

    private void play(Uri uri) {
        // The old player is released first, so only one MediaPlayer holds resources at a time.
        releasePlayer();
        current = playlist.indexOf(uri.getPath());
        session.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, uri.toString())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, uri.getLastPathSegment())
                .build());
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        try {
            player.setDataSource(this, uri);
            // prepare blocks until the file is ready; an IOException from setting the source or
            // preparing ends in the error state, with the new player left in place.
            player.prepare();
            player.start();
            session.setActive(true);
            // Started, the service outlives the screens that bind to it while it plays.
            startService(new Intent(this, MusicService.class));
            setState(PlaybackStateCompat.STATE_PLAYING);
        } catch (IOException e) {
            setState(PlaybackStateCompat.STATE_ERROR);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * The same four actions are allowed in every state; the position comes from the player while
     * one exists and is 0 once it has been released.
     */
    private void setState(int state) {
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_FROM_URI | PlaybackStateCompat.ACTION_STOP)
                .setState(state, player == null ? 0 : player.getCurrentPosition(), 1f)
                .build());
    }

    private class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlayFromUri(Uri uri, Bundle extras) {
            ArrayList<String> list = extras == null ? null : extras.getStringArrayList("PLAY_LIST");
            // A request without extras or without a list leaves an empty playlist, so current
            // becomes -1 and completion stops instead of playing on.
            playlist = list != null ? list : new ArrayList<String>();
            play(uri);
        }

        @Override
        public void onPlay() {
            if (player != null) {
                player.start();
                setState(PlaybackStateCompat.STATE_PLAYING);
            }
        }

        @Override
        public void onPause() {
            if (player != null && player.isPlaying()) {
                player.pause();
                setState(PlaybackStateCompat.STATE_PAUSED);
            }
        }

        @Override
        public void onStop() {
            releasePlayer();
            setState(PlaybackStateCompat.STATE_STOPPED);
            session.setActive(false);
            stopSelf();
        }
    }
}
