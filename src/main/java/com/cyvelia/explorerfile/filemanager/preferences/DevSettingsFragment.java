package com.cyvelia.explorerfile.filemanager.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.cyvelia.explorerfile.filemanager.R;

/**
 * Developer settings: the navigation type, kept in the "USER_SETTINGS" preferences that
 * AppPreferences reads.
 */
public class DevSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("USER_SETTINGS");
        addPreferencesFromResource(R.xml.dev_settings);
    }
}
