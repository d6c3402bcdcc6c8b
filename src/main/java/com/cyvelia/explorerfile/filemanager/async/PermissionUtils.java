/*
 * Wraps the runtime permission flow for storage and account access: the has methods check grant
 * state, the request methods ask through a fragment, the shouldShow methods tell whether to
 * explain first, and verifyPermissions reads the grant results handed back to that fragment. When
 * access is refused for good, makeSettingsSnackbar offers a settings button and openAppSettings
 * opens the app's system details page, coming back through the fragment's activity-result callback
 * with the given request code.
 */
package com.cyvelia.explorerfile.filemanager.async;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.storage.PremiumFeatures;

public class PermissionUtils {
    /**
     * Requests read and write access to the device storage.
     */
    public static void requestStoragePermissions(Fragment fragment, int requestCode) {
        fragment.requestPermissions(PERMISSIONS_STORAGE, requestCode);
    }

    public static boolean hasStoragePermissions(Context context) {
        // When PremiumFeatures reports that no runtime permission is required, this is true
        // without any check; otherwise both the read and the write permission must be granted.
        return !PremiumFeatures.isRuntimePermissionRequired()
                || (android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                && android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean shouldShowStorageRationale(Fragment fragment) {
        // True if the system advises an explanation for either of the two storage permissions.
        return fragment.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)||
                fragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    public static boolean hasAccountPermission(Context context) {
        // Same rule as hasStoragePermissions, applied to the single GET_ACCOUNTS permission.
        return !PremiumFeatures.isRuntimePermissionRequired()
                || (android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS)
                == PackageManager.PERMISSION_GRANTED);
    }

    public static void requestAccountPermission(Fragment fragment, int requestCode) {
        fragment.requestPermissions(PERMISSIONS_ACCOUNT, requestCode);
    }

    public static boolean shouldShowAccountRationale(Fragment fragment) {
        return fragment.shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS);
    }

    public static Snackbar makeSettingsSnackbar(View view, int message, View.OnClickListener clickListener) {
        // The bar stays on screen until it is dismissed or replaced, and its action button uses
        // the settings menu label.
        Snackbar snackbar = Snackbar.make(view, message,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.menu_settings, clickListener);
        // The snackbar's own text view is looked up by id and allowed up to four lines, so a
        // longer message wraps instead of being cut short.
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setMaxLines(4);
        snackbar.show();
        return snackbar;
    }

    public static void openAppSettings(Fragment fragment, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI names this app, so settings shows its own details page; getActivity is
        // used directly, so the fragment must be attached.
        Uri uri = Uri.fromParts("package", fragment.getActivity().getPackageName(), null);
        intent.setData(uri);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Check that all given permissions have been granted by verifying that each entry in the
     * given array is of the value {@link PackageManager#PERMISSION_GRANTED}.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if(grantResults.length < 1){
            // Android hands back empty result arrays when a permission request is interrupted, so
            // an empty array counts as not granted.
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both storage permissions go out in one request, so a single request code covers them and
     * verifyPermissions checks both results.
     */
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] PERMISSIONS_ACCOUNT = {
            Manifest.permission.GET_ACCOUNTS
    };

}
