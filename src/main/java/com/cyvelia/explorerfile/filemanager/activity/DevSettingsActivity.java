/*
 * Shows the developer settings screen, titled with the debug string, by placing a new settings
 * fragment into the activity's root content view.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.preferences.DevSettingsFragment;

public class DevSettingsActivity
        extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.debug);

        FragmentManager fm = getFragmentManager();
        DevSettingsFragment fragment = new DevSettingsFragment();
        FragmentTransaction ft = fm.beginTransaction();
        // Because replace is used, a recreated activity swaps any restored fragment for the new
        // one instead of stacking a second.
        ft.replace(android.R.id.content, fragment);
        ft.commit();
    }
}
