package com.cyvelia.explorerfile.filemanager;

import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.google.android.gms.common.GoogleApiAvailability;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JcloudPlayCheckTmp {
    @Test
    public void check() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        System.out.println("DBG play " + GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity));
        AppTestSupport.addCloud(activity, 1);
        System.out.println("DBG dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
