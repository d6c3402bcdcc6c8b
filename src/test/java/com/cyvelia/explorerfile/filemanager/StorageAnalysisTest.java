/*
 * Checks the storage analysis view reached from Home. The test writes 80,000 bytes under main
 * storage and sets StorageAnalyzer's threshold to 0 through reflection so that Home offers the
 * analysis. It clicks the shown analyze text, then reads the folder order and each row's bar
 * level. findText matches only views that are on screen, so a hidden copy of the label is never
 * the one clicked.
 */
package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

/** Job 22: Home's "storage full" snackbar opens the analysis view, which shows each folder's share as a bar. */
@RunWith(RobolectricTestRunner.class)
public class StorageAnalysisTest {

    /**
     * Creates missing parent folders; the file holds size zero bytes.
     */
    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
    }

    private static View findText(View view, String text) {
        // contentEquals compares with any CharSequence, styled text included; isShown requires the
        // view and all its parents to be visible.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void storageAnalysis() throws Exception {
        File root = new File(LocationType.MAINSTORAGE.getRootPath());
        write(new File(root, "Movies/big.bin"), 30000);
        write(new File(root, "Movies/more/big2.bin"), 30000);
        write(new File(root, "Notes/small.txt"), 20000);
        // any used space counts as "full": the Home screen offers the analysis
        Field threshold = StorageAnalyzer.class.getDeclaredField("thresholdPercent");
        threshold.setAccessible(true);
        threshold.setInt(StorageAnalyzer.getInstance(), 0);

        MainActivity activity = AppTestSupport.startApp();
        String analyze = activity.getString(R.string.analyze);
        AppTestSupport.waitFor(() -> findText(activity.getWindow().getDecorView(), analyze) != null);
        findText(activity.getWindow().getDecorView(), analyze).performClick();
        AppTestSupport.idle();
        Fragment analysis = activity.getCurrentFragment();
        // The analysis uses the current fragment, and the show_analysis argument marks it as the
        // analysis view.
        assertTrue(analysis.getArguments().getBoolean("show_analysis"));
        AppTestSupport.waitFor(() -> AppTestSupport.names(analysis).contains("Notes"));
        // the biggest folder first, its bar showing its share of the listed total (the app's
        // empty "backups" folder comes last)
        assertEquals(Arrays.asList("Movies", "Notes"), AppTestSupport.names(analysis).subList(0, 2));
        AbsListView list = AppTestSupport.fileList(analysis);
        // Rows exist only once the list lays them out, so the test waits for at least two
        // children.
        AppTestSupport.waitFor(() -> list.getChildCount() >= 2);
        View movies = list.getChildAt(0);
        View notes = list.getChildAt(1);
        // Movies holds 60,000 of the 80,000 bytes, or 75%, which is level 7500 on the drawable
        // scale of 0 to 10000; Notes holds 20,000, so 25% is 2500.
        assertEquals(7500, ((LayerDrawable) movies.findViewById(R.id.background_layer).getBackground()).getDrawable(0).getLevel());
        assertEquals(2500, ((LayerDrawable) notes.findViewById(R.id.background_layer).getBackground()).getDrawable(0).getLevel());
        // In this view, file_date shows the share as a percentage.
        assertTrue(((TextView) movies.findViewById(R.id.file_date)).getText().toString().endsWith("%"));
    }
}
