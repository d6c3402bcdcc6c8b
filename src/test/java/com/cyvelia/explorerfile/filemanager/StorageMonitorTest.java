/*
 * Checks that Home's SD card tile updates while the app runs. The tile first reads the
 * storage-not-available text. After SdCardTest.insertSdCard() and an ACTION_MEDIA_MOUNTED
 * broadcast for the card's path, it shows a used / total figure. ShadowSdCard, from SdCardTest, is
 * installed for this class through @Config.
 */
package com.cyvelia.explorerfile.filemanager;

import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.SdCardTest.ShadowSdCard;
import com.cyvelia.explorerfile.filemanager.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 40, storage: a card mounted while the app runs reaches the Home screen through LocalStorageManager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdCard.class)
public class StorageMonitorTest {

    @Test
    public void sdCardMountedShowsOnHome() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        String notAvailable = activity.getString(R.string.storage_not_available);
        AppTestSupport.waitFor(() -> notAvailable.equals(tileInfo(activity, LocationType.SDCARD)));

        SdCardTest.insertSdCard();
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(ShadowSdCard.sdCard)));
        // Matching " / " checks the used / total format without depending on actual sizes.
        AppTestSupport.waitFor(() -> tileInfo(activity, LocationType.SDCARD).contains(" / "));
    }

    /**
     * Only tiles that have a laid-out child are read. The child index is offset by the first
     * visible position, because GridView keeps children only for visible rows. The result is null
     * if the type's tile is not among them.
     */
    private static String tileInfo(MainActivity activity, LocationType type) {
        GridView tiles = (GridView) activity.getCurrentFragment().getView().findViewById(R.id.grid);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (tiles.getItemAtPosition(tiles.getFirstVisiblePosition() + i) == type) {
                return ((TextView) tiles.getChildAt(i).findViewById(R.id.info)).getText().toString();
            }
        }
        return null;
    }
}
