package com.cyvelia.explorerfile.filemanager;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void probe() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        File root = Environment.getExternalStorageDirectory();
        System.out.println("ROOT " + root + " type root " + LocationType.MAINSTORAGE.getRootPath());
        new File(root, "Docs/Sub").mkdirs();
        new FileOutputStream(new File(root, "Docs/a.txt")).close();
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        grid.performItemClick(null, 0, 0);
        Thread.sleep(2000);
        AppTestSupport.idle();
        print(activity.findViewById(R.id.fragment_container), "");
    }

    static void print(View view, String ind) {
        String t = view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "";
        System.out.println(ind + view.getClass().getSimpleName() + " " + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "") + " v=" + view.getVisibility() + t);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), ind + "  ");
            }
        }
    }
}
