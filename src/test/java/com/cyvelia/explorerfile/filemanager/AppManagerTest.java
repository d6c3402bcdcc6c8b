package com.cyvelia.explorerfile.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    @Test
    public void probe() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (PackageInfo p : pm.getInstalledPackages(0)) {
            System.out.println("PKG " + p.packageName + " " + (p.applicationInfo == null ? null : p.applicationInfo.sourceDir + " flags=" + p.applicationInfo.flags));
        }
        String src = RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir;
        System.out.println("SRC " + src + " " + new java.io.File(src).length());
        PackageInfo a = pm.getPackageArchiveInfo(src, 0);
        System.out.println("ARCHIVE " + (a == null ? null : a.packageName + " " + a.applicationInfo));
        a = pm.getPackageArchiveInfo("/tmp/rt-jtools/res.ap_", 0);
        System.out.println("ARCHIVE2 " + (a == null ? null : a.packageName + " " + a.applicationInfo + " " + a.versionName));
    }
}
