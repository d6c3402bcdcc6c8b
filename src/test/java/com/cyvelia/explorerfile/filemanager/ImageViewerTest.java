/*
 * Opens an image from the Images library in the image viewer and checks that the viewer pages
 * through the other images of its folder and can delete one. png writes small real PNG files with
 * chosen modified times, and find walks the viewer's view tree to reach its ViewPager.
 */
package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.viewer.ImageViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    /**
     * Writes a 4 by 4 ARGB bitmap as PNG at full quality, so the file decodes as a real image,
     * then sets the modified time in milliseconds since the epoch; an existing file of that name
     * is overwritten.
     */
    static File png(File dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        file.setLastModified(modified);
        return file;
    }

    /** Images library, a folder, a tapped image: the viewer pages through the folder and deletes. */
    @Test
    public void imageViewer() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        // a.png is the newer file (2000000000000 ms against 1000000000000), and the viewer is
        // expected to open on a.png and show b.png on page 1.
        png(dir, "a.png", 2000000000000L);
        File b = png(dir, "b.png", 1000000000000L);
        final MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.openHomeTile(activity, LocationType.IMAGE);
        AppTestSupport.waitFor(() -> AppTestSupport.names(activity.getCurrentFragment()).contains("Pictures"));
        AppTestSupport.tap(activity.getCurrentFragment(), "Pictures", true);
        AppTestSupport.waitFor(() -> AppTestSupport.names(activity.getCurrentFragment()).contains("b.png"));
        AppTestSupport.tap(activity.getCurrentFragment(), "a.png", true);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is only recorded by the shadow, so the viewer is built from it by
        // hand.
        final ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        AppTestSupport.waitFor(() -> "a.png".equals(String.valueOf(viewer.getSupportActionBar().getTitle())));
        ViewPager pager = find(viewer.getWindow().getDecorView(), ViewPager.class);
        pager.setCurrentItem(1);
        AppTestSupport.idle();
        assertEquals("b.png", viewer.getSupportActionBar().getTitle());

        AppTestSupport.bindCommandService();
        AppTestSupport.mediaStore();
        shadowOf(viewer).clickMenuItem(R.id.menu_delete);
        AppTestSupport.idle();
        // The confirmation is a DialogFragment under the tag "dialog"; its positive button is
        // clicked only once it shows.
        final AlertDialog dialog = (AlertDialog) ((DialogFragment) viewer.getSupportFragmentManager()
                .findFragmentByTag("dialog")).getDialog();
        AppTestSupport.waitFor(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete the title falls back to a.png, the pager has one page left and the
        // viewer stays open.
        AppTestSupport.waitFor(() -> !b.exists() && "a.png".equals(String.valueOf(viewer.getSupportActionBar().getTitle())));
        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(viewer.isFinishing());
    }

    /**
     * Depth first, a parent before its children and children in order; returns the first view of
     * that type, or null when none is in the tree.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
