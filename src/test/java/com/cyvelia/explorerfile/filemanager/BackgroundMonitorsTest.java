package com.cyvelia.explorerfile.filemanager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

/** Job 40: storage and network changes reach the screens that show them. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMonitorsTest {

    @Test
    public void sdCardMounted() throws Exception {
        System.out.println("DIRS0 " + Arrays.toString(RuntimeEnvironment.getApplication().getExternalFilesDirs(null)) + " ext " + Environment.getExternalStorageDirectory());
        File primary = ShadowEnvironment.addExternalDir("primary");
        File sd = ShadowEnvironment.addExternalDir("sdcard1");
        System.out.println("DIRS " + Arrays.toString(RuntimeEnvironment.getApplication().getExternalFilesDirs(null)));
        System.out.println("SD " + StorageUtils.getStoragePath() + " / " + LocationType.SDCARD.getRootPath() + " type " + StorageUtils.getStorageType());
        MainActivity activity = AppTestSupport.startApp();
        GridView tiles = (GridView) activity.getCurrentFragment().getView().findViewById(R.id.grid);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            System.out.println("TILE " + ((TextView) tiles.getChildAt(i).findViewById(R.id.name)).getText() + " : " + ((TextView) tiles.getChildAt(i).findViewById(R.id.info)).getText());
        }
    }
}
