package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.musicplayer.FullScreenPlayerActivity;
import com.cyvelia.explorerfile.filemanager.musicplayer.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    /** A tapped audio file plays; the mini controls pause and play it and open the full-screen player. */
    @Test
    public void musicPlayer() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        File song = new File(dir, "song.mp3");
        new FileOutputStream(song).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(song)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, bind.getComponent(), service.onBind(bind));

        final MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.openHomeTile(activity, LocationType.AUDIO);
        AppTestSupport.waitFor(() -> AppTestSupport.names(activity.getCurrentFragment()).contains("Music"));
        AppTestSupport.tap(activity.getCurrentFragment(), "Music", true);
        AppTestSupport.waitFor(() -> AppTestSupport.names(activity.getCurrentFragment()).contains("song.mp3"));
        AppTestSupport.tap(activity.getCurrentFragment(), "song.mp3", true);
        AppTestSupport.waitFor(() -> state(activity) == PlaybackStateCompat.STATE_PLAYING);
        final MediaControllerCompat controller = activity.getPlaybackController();
        assertEquals("song.mp3", controller.getMetadata().getDescription().getTitle());

        View controls = activity.findViewById(R.id.playback_controls);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals("song.mp3", ((TextView) controls.findViewById(R.id.title)).getText().toString());
        AppTestSupport.click(controls, R.id.play_pause);
        AppTestSupport.waitFor(() -> state(activity) == PlaybackStateCompat.STATE_PAUSED);
        AppTestSupport.click(controls, R.id.play_pause);
        AppTestSupport.waitFor(() -> state(activity) == PlaybackStateCompat.STATE_PLAYING);

        controls.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenPlayerActivity.class.getName(), intent.getComponent().getClassName());
        final FullScreenPlayerActivity player = Robolectric.buildActivity(FullScreenPlayerActivity.class, intent).setup().get();
        assertEquals("song.mp3", player.getTitle().toString());
        AppTestSupport.waitFor(() -> "song.mp3".equals(((TextView) player.findViewById(R.id.title)).getText().toString()));
    }

    static int state(MainActivity activity) {
        MediaControllerCompat controller = activity.getPlaybackController();
        PlaybackStateCompat state = controller == null ? null : controller.getPlaybackState();
        return state == null ? -1 : state.getState();
    }
}
