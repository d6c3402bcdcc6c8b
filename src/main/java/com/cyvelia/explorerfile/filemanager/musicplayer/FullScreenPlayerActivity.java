package com.cyvelia.explorerfile.filemanager.musicplayer;

import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.view.View;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.activity.PlaybackHostActivity;

/**
 * The full-screen player: the playback controls at full size, under the current track's title.
 */
public class FullScreenPlayerActivity extends PlaybackHostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_player);
        MediaDescriptionCompat description =
                getIntent().getParcelableExtra("com.example.android.uamp.CURRENT_MEDIA_DESCRIPTION");
        if (description != null && description.getTitle() != null) {
            setTitleText(description.getTitle().toString());
        }
    }

    /** The controls follow the session that is playing. */
    @Override
    protected void onStart() {
        super.onStart();
        connect();
    }

    @Override
    public void setSubtitleText(String subtitle) {
    }

    @Override
    public void setTitleText(String title) {
        setTitle(title);
    }

    @Override
    public View getPasteBar() {
        return null;
    }

    /** Home is the main screen below this one. */
    @Override
    public void openPath(String reason) {
        finish();
    }

    @Override
    public void openPathInTab(String reason) {
        finish();
    }

    @Override
    public View getContentView() {
        return findViewById(android.R.id.content);
    }
}
