/*
 * Reads three switches from the app's default shared preferences, reached through FileManagerApp's
 * instance, that decide whether images, text files and music open in the built-in viewer, editor
 * and player; each switch counts as on when never set.
 */
package com.cyvelia.explorerfile.filemanager.preferences;

import android.support.v7.preference.PreferenceManager;

import com.cyvelia.explorerfile.filemanager.FileManagerApp;

public class InternalViewerPreferences {
    public static boolean isInternalImageViewerEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(FileManagerApp.getInstance())
                .getBoolean("use_internal_image_viewer", true);
    }

    public static boolean isInternalTextEditorEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(FileManagerApp.getInstance())
                .getBoolean("use_internal_text_editor", true);
    }

    public static boolean isInternalMusicPlayerEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(FileManagerApp.getInstance())
                .getBoolean("use_internal_music_player", true);
    }
}
