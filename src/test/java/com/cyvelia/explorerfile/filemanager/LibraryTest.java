/*
 * Checks the Images, Audio and recent-files libraries against files written under main storage:
 * which files each shows, in what order, the thumbnail streams they give and a rename. write makes
 * each file hold its own relative path as text, which lets audioAlbumArt tell from the bytes which
 * file a thumbnail stream read. AlbumStore is registered as the media provider so the Audio
 * library finds an album and its art.
 */
package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.category.FileInfoLoaderFactory;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.category.StreamUtils;
import com.cyvelia.explorerfile.filemanager.fragment.AbstractFileListFragment;
import com.cyvelia.explorerfile.filemanager.storage2.FileListCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/** Jobs 4 and 5: the images library and the recent files. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Parent folders are made first, so deep paths work; the content is the path in UTF-8, so
     * "Music/.art/cover.jpg" holds exactly those 20 bytes.
     */
    private static File write(String path, long modified) throws Exception {
        File file = new File(LocationType.MAINSTORAGE.getRootPath(), path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(path.getBytes("UTF-8"));
        out.close();
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void imagesLibrary() throws Exception {
        long now = System.currentTimeMillis();
        // clip.mp4 and notes.txt are written too and must stay out of the image lists below.
        write("DCIM/Camera/one.jpg", now - 60000);
        write("DCIM/Camera/two.png", now);
        write("DCIM/Camera/clip.mp4", now);
        write("Pictures/three.gif", now);
        write("Docs/notes.txt", now);
        // folders are listed newest first by their own modified time
        File root = new File(LocationType.MAINSTORAGE.getRootPath());
        // Folder times are set after their files are written, since writing into a folder changes
        // its own modified time.
        new File(root, "DCIM/Camera").setLastModified(now);
        new File(root, "Pictures").setLastModified(now - 120000);
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.openHomeTile(activity, LocationType.IMAGE);
        Fragment images = activity.getCurrentFragment();
        // Camera (now) before Pictures (two minutes older); Docs holds no image and does not show.
        AppTestSupport.waitFor(() -> AppTestSupport.names(images).size() == 2);
        assertEquals(Arrays.asList("Camera", "Pictures"), AppTestSupport.names(images));
        AppTestSupport.tap(images, "Camera", true);
        AppTestSupport.waitFor(() -> AppTestSupport.names(images).contains("one.jpg"));
        // Newest first inside a folder: two.png (now) before one.jpg (a minute older), with
        // clip.mp4 left out.
        assertEquals(Arrays.asList("two.png", "one.jpg"), AppTestSupport.names(images));

        // with the root listing out of the cache: folder thumbnails (one of a removed folder) and a rename
        AppTestSupport.bindCommandService();
        AppTestSupport.mediaStore();
        FileSource source = ((AbstractFileListFragment) images).animatePasteButtons();
        FileListCache.getInstance().getListForItem(source.getFile(LocationType.IMAGE.getRootPath()));
        assertNotNull(source.openThumbnailStream("dir_", new File(root, "DCIM/Camera").getPath()));
        // A folder that no longer exists still gives a stream, not null.
        assertNotNull(source.openThumbnailStream("dir_", new File(root, "gone").getPath()));
        AppTestSupport.renameOnScreen(activity, images, "one.jpg", "uno.jpg");
        AppTestSupport.waitFor(() -> AppTestSupport.names(images).contains("uno.jpg"));
        assertTrue(new File(root, "DCIM/Camera/uno.jpg").exists());
    }

    /** A media store whose one song (album 7) has album art in a file of its own. */
    public static class AlbumStore extends AppTestSupport.EmptyMediaStore {
        /**
         * Static because Robolectric makes the provider from its class; the test sets the path
         * before registering it.
         */
        static String art;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns come from the caller's projection, so each row needs exactly two values or
            // MatrixCursor throws; any other query gets an empty cursor. Example: the media query
            // for a song path yields album id "7" and that path, and the albums query for "7"
            // yields the art path and "Album".
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().contains("audio/media")) {
                cursor.addRow(new Object[] {"7", args[0]});
            } else if (uri.getPath().contains("audio/albums") && "7".equals(args[0])) {
                cursor.addRow(new Object[] {art, "Album"});
            }
            return cursor;
        }
    }

    @Test
    public void audioAlbumArt() throws Exception {
        File song = write("Music/song.mp3", System.currentTimeMillis());
        AlbumStore.art = write("Music/.art/cover.jpg", System.currentTimeMillis()).getPath();
        // Registered under the "media" authority, so the app's media store queries reach
        // AlbumStore.
        Robolectric.setupContentProvider(AlbumStore.class, "media");
        AppTestSupport.startApp();
        InputStream thumbnail = FileInfoLoaderFactory.create(LocationType.AUDIO, 0).openThumbnailStream("file", song.getPath());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StreamUtils.copyStream(thumbnail, bytes);
        // The stream's bytes equal the text write put into cover.jpg, so the thumbnail was read
        // from that art file.
        assertEquals("Music/.art/cover.jpg", bytes.toString("UTF-8"));
    }

    @Test
    public void recentFiles() throws Exception {
        long now = System.currentTimeMillis();
        // 40L keeps the arithmetic in long: 40 days are 3,456,000,000 ms, past the int range; this
        // file should not show as recent.
        write("Download/old.pdf", now - 40L * 24 * 60 * 60 * 1000);
        write("Download/older.txt", now - 3 * 60000);
        write("Music/newest.mp3", now);
        write("Docs/middle.txt", now - 60000);
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.openHomeTile(activity, LocationType.NEW_FILES);
        Fragment recent = activity.getCurrentFragment();
        // older.txt, three minutes old, is the oldest file expected in the list, so the wait ends
        // once it shows.
        AppTestSupport.waitFor(() -> AppTestSupport.names(recent).contains("older.txt"));
        List<String> names = AppTestSupport.names(recent);
        // the other tests of this class write to the same storage
        names.retainAll(Arrays.asList("old.pdf", "older.txt", "newest.mp3", "middle.txt"));
        // Newest first: now, one minute, three minutes; the 40-day-old old.pdf is absent.
        assertEquals(Arrays.asList("newest.mp3", "middle.txt", "older.txt"), names);
    }
}
