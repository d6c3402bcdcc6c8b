/*
 * Shows the app's preference screen built from the settings XML resource; onCreate only defers to
 * the superclass.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.cyvelia.explorerfile.filemanager.R;

public class SettingsFragment extends PreferenceFragmentCompat
{
    public SettingsFragment()
    {
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s)
    {
        // The root-key argument is ignored, so the whole resource is loaded.
        addPreferencesFromResource(R.xml.settings);
    }
}
