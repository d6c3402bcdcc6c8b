/*
 * Keeps view options for each location in its own SharedPreferences file, one per combination of
 * location, account and analysis flag. getSettingsKey builds the file name, and getPreferences
 * opens that file in private mode. Each getter or setter then reads or writes a single key.
 * Missing values fall back to view type 0, the location's default sort type, or false for hidden
 * files.
 */
package com.cyvelia.explorerfile.filemanager;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationSettings {

    /**
     * For example, IMAGE with account 3 gives "settings_image_3", and with analysis set it gives
     * "settings_image_3_analysis". A different account or flag therefore never shares stored
     * options.
     */
    public static String getSettingsKey(LocationType category, int accountId, boolean analysis) {
        if (!analysis) return "settings_" + category.getName() + "_" + accountId;
        else return "settings_" + category.getName() + "_" + accountId + "_analysis";
    }

    private static SharedPreferences getPreferences(Context context, LocationType category, int accountId, boolean analysis) {
        return context.getSharedPreferences(getSettingsKey(category, accountId, analysis), Context.MODE_PRIVATE);
    }

    public static int getViewType(Context context, LocationType category, int accountId, boolean analysis) {
        return getPreferences(context, category, accountId, analysis).getInt("view_type", 0);
    }

    public static void setViewType(Context context, LocationType category, int accountId, boolean analysis, int viewType) {
        SharedPreferences pref = getPreferences(context, category, accountId, analysis);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("view_type", viewType);
        // commit writes synchronously, so the new view type is stored before this method returns.
        // setSortType does the same.
        editor.commit();
    }

    public static String getSortType(Context context, LocationType category, int accountId, boolean analysis) {
        // The fallback can be null for locations built without a default sort, such as HOME or
        // REMOTE.
        return getPreferences(context, category, accountId, analysis).getString("sort_type", category.getDefaultSortType());
    }

    public static void setSortType(Context context, LocationType category, int accountId, boolean analysis, String sortType) {
        SharedPreferences pref = getPreferences(context, category, accountId, analysis);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("sort_type", sortType);
        editor.commit();
    }

    public static boolean isShowHidden(Context context, LocationType category, int accountId, boolean analysis) {
        return getPreferences(context, category, accountId, analysis).getBoolean("show_hidden", false);
    }

}
