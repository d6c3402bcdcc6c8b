package com.cyvelia.explorerfile.filemanager.storage;

import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.widget.RadioButton;

/**
 * Features that depend on the Android version the app runs on.
 */
public class PremiumFeatures {

    /**
     * SD-card write access through the storage access framework (document trees) needs Android 5.
     */
    public static boolean isEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The OneDrive service only accepts TLS 1.2, which is on by default from Android 5.
     */
    public static boolean isOneDriveEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Dangerous permissions are granted at run time from Android 6.
     */
    public static boolean isRuntimePermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Before Android 5 a radio button keeps room for its circle even without one; an empty
     * drawable takes that room away, so the view-type icons line up.
     */
    public static void applyStyle(RadioButton button) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            button.setButtonDrawable(new StateListDrawable());
        }
    }
}
