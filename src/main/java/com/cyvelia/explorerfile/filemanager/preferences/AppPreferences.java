/*
 * Keeps app-wide settings in the private USER_SETTINGS preferences file behind static methods.
 * initialize must run first: it stores the context every other method reads through, bumps the
 * saved launch count and, on the first launch, picks a random navigation type and records the
 * install time and version code. The other methods read or write single keys, plus helpers that
 * interpret the navigation type and saved permission results.
 */
package com.cyvelia.explorerfile.filemanager.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.cyvelia.explorerfile.filemanager.R;

import java.util.ArrayList;
import java.util.Random;

public class AppPreferences {
    /**
     * The launch number of this process, read before the stored count is bumped: 1 on the first
     * launch, 2 on the second, and so on.
     */
    static long launchCount;
    static Context appContext;

    public static long getLaunchCount() {
        return launchCount;
    }

    public static void initialize(Context context) {
        appContext = context;

        // Save launch count;
        SharedPreferences pref = appContext.getSharedPreferences("USER_SETTINGS",
                Context.MODE_PRIVATE);
        // A missing key reads as 1 and 2 is written back, so the first run sees 1 and the next
        // sees 2.
        launchCount = pref.getLong("launch_count", 1);

        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("launch_count", launchCount + 1);
        // commit writes synchronously, so the bumped count is saved before initialize goes on.
        editor.commit();

        // These should be in First Launch
        if (isFirstLaunch()) {
            // Runs only when the launch count read above is 1.
            randomizeNavigationType(pref);
            recordInstallVersion(appContext, pref);
        }
    }

    public static int getNavigationType() {
        SharedPreferences pref = appContext.getSharedPreferences("USER_SETTINGS",
                Context.MODE_PRIVATE);
        String type = pref.getString("navigation_type",
                appContext.getString(R.string.dev_settings_navigation_default));
        // The type is stored as a string; when unset, the default comes from a string resource,
        // and Integer.valueOf throws on a value that is not a number.
        return Integer.valueOf(type);
    }

    public static String getNavigationTypeName() {
        int navType = getNavigationType();
        String[] navTypeNames = appContext.getResources().
                getStringArray(R.array.dev_settings_navigation_type_string);
        // Types are numbered from 1, so type 3 maps to the name at index 2.
        return navTypeNames[navType - 1];
    }

    public static boolean isFirstLaunch() {
        return launchCount == 1;
    }

    private static void randomizeNavigationType(SharedPreferences pref) {
        final Random rnd = new Random();
        ArrayList<Integer> navTypeList = new ArrayList<Integer>();
        navTypeList.add(1);
        navTypeList.add(2);
        navTypeList.add(3);
        navTypeList.add(4);
        navTypeList.add(5);

        // nextInt(5) gives 0 to 4, used as an index, so each type from 1 to 5 is equally likely.
        int navType = navTypeList.get(rnd.nextInt(navTypeList.size()));

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("navigation_type", String.valueOf(navType));

        editor.commit();
    }

    private static void recordInstallVersion(Context context, SharedPreferences pref) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("first_launch_time", System.currentTimeMillis());

        // Stays 0 if the package lookup fails.
        int appVersionCode = 0;
        try {
            appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) { }
        editor.putInt("install_version_code", appVersionCode);
        editor.commit();
    }

    public static int getInstallVersionCode() {
        SharedPreferences pref = appContext.getSharedPreferences("USER_SETTINGS",
                Context.MODE_PRIVATE);
        // Returns 0 when nothing was recorded, the same value stored when the version lookup
        // failed.
        return pref.getInt("install_version_code", 0);
    }

    public static boolean isBookmarkAdded() {
        SharedPreferences pref = appContext.getSharedPreferences("USER_SETTINGS",
                Context.MODE_PRIVATE);
        return pref.getBoolean("bookmark_added", false);
    }

    public static void markBookmarkAdded() {
        SharedPreferences pref = appContext.getSharedPreferences("USER_SETTINGS",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("bookmark_added", true);
        editor.commit();
    }

    public static boolean isPermissionDenied(int value) {
        // Stored results 3, 4 and 5 count as denied; any other value, including the default 0,
        // does not.
        return value == 3 || value == 4 || value == 5;
    }

    public static int getStoragePermissionResult(Context context) {
        // Reads go through appContext set by initialize; 0 comes back when nothing was saved.
        SharedPreferences pref = appContext.getSharedPreferences("USER_SETTINGS",
                Context.MODE_PRIVATE);
        return pref.getInt("storage_permission_result", 0);
    }

    public static void setStoragePermissionResult(Context context, int value) {
        SharedPreferences pref = appContext.getSharedPreferences("USER_SETTINGS",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("storage_permission_result", value);
        editor.commit();
    }

    public static int getAccountPermissionResult(Context context) {
        SharedPreferences pref = appContext.getSharedPreferences("USER_SETTINGS",
                Context.MODE_PRIVATE);
        return pref.getInt("account_permission_result", 0);
    }

    public static void setAccountPermissionResult(Context context, int value) {
        SharedPreferences pref = appContext.getSharedPreferences("USER_SETTINGS",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("account_permission_result", value);
        editor.commit();
    }

    public static boolean isDefaultNavigationType() {
        int type = AppPreferences.getNavigationType();
        // Types 1 and 5 both count as the default navigation.
        return (type == 1 || type == 5);
    }
}
