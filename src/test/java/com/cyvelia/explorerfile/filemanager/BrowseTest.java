package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.fragment.BasePasteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Jobs 2 (browse local storage) and 36 (bookmarks and history). */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
    }

    /** Taps the view below root that shows the text. */
    private static void tapText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tapText(((ViewGroup) root).getChildAt(i), text);
            }
        }
        AppTestSupport.idle();
    }

    private static void waitForNames(final BasePasteFragment fragment, final String... names) throws Exception {
        AppTestSupport.waitFor(() -> AppTestSupport.names(fragment).equals(Arrays.asList(names)));
    }

    @Test
    public void browseLocalStorage() throws Exception {
        File root = new File(LocationType.MAINSTORAGE.getRootPath());
        write(new File(root, "Docs/Sub/c.txt"), 3);
        write(new File(root, "Docs/a.txt"), 1);
        write(new File(root, ".hidden"), 1);
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.openHomeTile(activity, LocationType.MAINSTORAGE);
        BasePasteFragment storage = activity.getCurrentFragment();
        AppTestSupport.waitFor(() -> AppTestSupport.names(storage).contains("Docs"));
        System.out.println("NAMES " + AppTestSupport.names(storage));

        AppTestSupport.tap(storage, "Docs", true);
        waitForNames(storage, "Sub", "a.txt");
        AppTestSupport.tap(storage, "Sub", true);
        waitForNames(storage, "c.txt");
        View pathBar = storage.getView().findViewById(R.id.pathbar);
        tapText(pathBar, "Docs");
        waitForNames(storage, "Sub", "a.txt");
        tapText(pathBar, "Main storage");
        AppTestSupport.waitFor(() -> AppTestSupport.names(storage).contains("Docs"));
        System.out.println("NAMES " + AppTestSupport.names(storage));
    }
}
