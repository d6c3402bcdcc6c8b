/*
 * Shows the app settings screen. On create it calls XavierAPI.showInterstitial, sets up a toolbar
 * titled with the settings string and a back-arrow close button, and adds a settings fragment only
 * on a fresh start. Each start logs the screen under the class's simple name.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.fragment.SettingsFragment;

import xavier.lib.XavierAPI;

public class SettingsActivity extends android.support.v7.app.AppCompatActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        XavierAPI.showInterstitial(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title is set after setSupportActionBar, because only then does getSupportActionBar
        // return the toolbar's action bar.
        getSupportActionBar().setTitle(R.string.menu_settings);

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new SettingsCloseClickListener(this));

        // A recreated activity gets its settings fragment back from the fragment manager.
        if (savedInstanceState == null) {
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
            SettingsFragment frag = new SettingsFragment();

            android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, frag);
            ft.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The tracked name has no '#' suffix here, only the simple name "SettingsActivity".
        AnalyticsTracker.getInstance().trackScreen(
                this.getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
