/*
 * Plays an audio file opened from the Audio library through the app's MusicService and checks the
 * mini controls and the full-screen player against the session's playback state. Robolectric's
 * media session service is wrapped in dynamic proxies so controller commands reach the session's
 * callback and each metadata update is kept in published; relayMetadata then hands that metadata
 * to the activity's controller. mediaSessions runs before MusicService is created, so the session
 * it makes goes through the wrapped manager.
 */
package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.activity.PlaybackHostActivity;
import com.cyvelia.explorerfile.filemanager.musicplayer.FullScreenPlayerActivity;
import com.cyvelia.explorerfile.filemanager.musicplayer.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    /** The metadata that the playing session published last. */
    static MediaMetadata published;

    /** A tapped audio file plays; the mini controls pause and play it and open the full-screen player. */
    @Test
    public void musicPlayer() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        File song = new File(dir, "song.mp3");
        new FileOutputStream(song).close();
        // ShadowMediaPlayer needs media info for a source before it can play it: the song's file
        // URI gets a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(song)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        mediaSessions();
        // The service is made by hand and its binder registered for the MediaBrowserServiceCompat
        // bind intent, so the app's browser connects to this instance.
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
        // state gives -1 until a controller and a state exist, so this wait also covers the
        // connection.
        AppTestSupport.waitFor(() -> state(activity) == PlaybackStateCompat.STATE_PLAYING);
        assertEquals("song.mp3", published.getDescription().getTitle());
        // The controls' title reads metadata from the activity's controller, which only gets it
        // once relayed.
        relayMetadata(activity.getPlaybackController());

        View controls = activity.findViewById(R.id.playback_controls);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals("song.mp3", ((TextView) controls.findViewById(R.id.title)).getText().toString());
        ImageButton playPause = controls.findViewById(R.id.play_pause);
        // The drawable's source resource tells the icons apart: pause while playing, play while
        // paused.
        assertEquals(R.drawable.ic_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        AppTestSupport.click(controls, R.id.play_pause);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state(activity));
        assertEquals(R.drawable.ic_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        AppTestSupport.click(controls, R.id.play_pause);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(activity));

        // Clicking the control bar itself, not a button on it, starts the full-screen player.
        controls.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenPlayerActivity.class.getName(), intent.getComponent().getClassName());
        final FullScreenPlayerActivity player = Robolectric.buildActivity(FullScreenPlayerActivity.class, intent).setup().get();
        assertEquals("song.mp3", AppTestSupport.actionBarTitle(player));
        AppTestSupport.waitFor(() -> player.getPlaybackController() != null);
        AppTestSupport.click(player.findViewById(R.id.playback_controls), R.id.play_pause);
        // The pause is read through the main activity's controller, so both screens drive one
        // session.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state(activity));
    }

    /**
     * Robolectric's media session service drops what controllers send: this one hands play, pause
     * and the like on to the session's callback, as the system does.
     */
    static void mediaSessions() {
        MediaSessionManager manager = RuntimeEnvironment.getApplication().getSystemService(MediaSessionManager.class);
        // The real service is kept and every call still runs on it; only the results of
        // createSession are wrapped.
        final ISessionManager service = ReflectionHelpers.getField(manager, "mService");
        ReflectionHelpers.setField(manager, "mService", proxy(ISessionManager.class, (m, a) -> {
            final Object result = m.invoke(service, a);
            if (!m.getName().equals("createSession")) {
                return result;
            }
            // The second argument of createSession is the session's callback, to which controller
            // commands are routed.
            final ISessionCallback callback = (ISessionCallback) a[1];
            final ISessionController controller = ((ISession) result).getController();
            final ISessionController sending = proxy(ISessionController.class, (m2, a2) -> {
                // A controller call named play becomes a search for onPlay taking two more
                // arguments: the call's first argument, then this process's pid and uid, then its
                // remaining arguments. Example: a call with (x, y) becomes onPlay(x, pid, uid, y).
                // A call with no matching callback method goes to the real controller.
                String name = "on" + Character.toUpperCase(m2.getName().charAt(0)) + m2.getName().substring(1);
                for (Method target : ISessionCallback.class.getMethods()) {
                    if (target.getName().equals(name) && target.getParameterCount() == a2.length + 2) {
                        Object[] args = new Object[a2.length + 2];
                        args[0] = a2[0];
                        args[1] = android.os.Process.myPid();
                        args[2] = android.os.Process.myUid();
                        System.arraycopy(a2, 1, args, 3, a2.length - 1);
                        return target.invoke(callback, args);
                    }
                }
                return m2.invoke(controller, a2);
            });
            return proxy(ISession.class, (m3, a3) -> {
                // Each metadata update is kept in published before it reaches the real session.
                if (m3.getName().equals("setMetadata")) {
                    published = (MediaMetadata) a3[0];
                }
                // getController hands out the routing controller, so anyone asking the session for
                // its controller sends through it.
                return m3.getName().equals("getController") ? sending : m3.invoke(result, a3);
            });
        }));
    }

    /** What the system passes on to the app's controller: the metadata that the session published last. */
    static void relayMetadata(MediaControllerCompat controller) {
        // The framework controller's shadow takes the metadata and fires its listeners, as the
        // system would on the session's update.
        MediaController framework = (MediaController) controller.getMediaController();
        shadowOf(framework).setMetadata(published);
        shadowOf(framework).executeOnMetadataChanged(published);
        AppTestSupport.idle();
    }

    /**
     * Lets the handler lambdas throw checked exceptions, which Method.invoke does.
     */
    interface Handler {
        Object handle(Method method, Object[] args) throws Exception;
    }

    static <T> T proxy(Class<T> type, final Handler handler) {
        // Java passes null arguments for a method without parameters; handlers get an empty array
        // instead.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) ->
                handler.handle(m, a == null ? new Object[0] : a)));
    }

    /**
     * -1 means no controller yet or no state published.
     */
    static int state(PlaybackHostActivity activity) {
        MediaControllerCompat controller = activity.getPlaybackController();
        PlaybackStateCompat state = controller == null ? null : controller.getPlaybackState();
        return state == null ? -1 : state.getState();
    }
}
