/*
 * Receives the album art fetch result on behalf of PlaybackControlsFragment and writes straight
 * into that fragment's albumArt view, so that view must be set while a fetch is in flight.
 */
package com.cyvelia.explorerfile.filemanager.musicplayer;

import android.graphics.Bitmap;

import com.cyvelia.explorerfile.filemanager.R;
import com.example.android.uamp.AlbumArtCache;

/**
 * Shows the fetched album art icon in the controls fragment, or the default art on error.
 */
class AlbumArtCallback extends AlbumArtCache.FetchListener {

    final PlaybackControlsFragment fragment;

    AlbumArtCallback(PlaybackControlsFragment playbackControlsFragment) {
        fragment = playbackControlsFragment;
    }

    @Override
    public void onAlbumArtLoaded(String mediaId, Bitmap albumArt, Bitmap albumArtIcon) {
        // Only the small icon is shown; a null icon leaves the current image in place.
        if (albumArtIcon != null) {
            com.example.android.uamp.utils.LogHelper.d(PlaybackControlsFragment.TAG, "album art icon of w=", albumArtIcon.getWidth(),
                    " h=", albumArtIcon.getHeight());
            fragment.albumArt.setImageBitmap(albumArtIcon);
        }
    }

    @Override
    public void onAlbumArtError(String mediaId, Exception e) {
        // The base error handling runs first, then the view falls back to the bundled default art.
        super.onAlbumArtError(mediaId, e);
        fragment.albumArt.setImageResource(R.drawable.ic_default_art);
    }
}
