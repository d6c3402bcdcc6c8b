/*
 * Opens the settings screen for one location. The location type, its key and an analysis flag come
 * from the launching intent. They are passed unchanged as arguments to a new settings fragment,
 * which is added to the container, and the toolbar is titled with the location's title. Without a
 * location the activity finishes at once.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.fragment.LocationSettingsFragment;

public class LocationSettingsActivity extends android.support.v7.app.AppCompatActivity {
    private Toolbar toolbar;
    private int titleRes;
    private int locationKey;
    private LocationType location;
    private boolean showAnalysis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_settings);
        setupLocation();
    }

    private void setupLocation() {
        location = (LocationType) getIntent().getSerializableExtra("location");
        // A missing key reads as 0, and a missing analysis flag reads as false.
        locationKey = getIntent().getIntExtra("locationKey", 0);
        showAnalysis = getIntent().getBooleanExtra("show_analysis", false);

        if (location == null) {
            finish();
        } else {
            titleRes = location.getTitleResId();

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setTitle(titleRes);

            toolbar.setNavigationIcon(R.drawable.abc_ic_clear_mtrl_alpha);
            toolbar.setNavigationOnClickListener(new LocationSettingsCloseClickListener(this));

            // create the fragment
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
            LocationSettingsFragment frag = new LocationSettingsFragment();

            // The fragment receives the same three keys the intent used, so it must read them
            // under those names.
            Bundle args = new Bundle();
            args.putSerializable("location", location);
            args.putInt("locationKey", locationKey);
            args.putBoolean("show_analysis", showAnalysis);

            frag.setArguments(args);

            android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, frag);
            ft.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The screen name joins the class's simple name and the location's name with '#', so it
        // starts with "LocationSettingsActivity#".
        AnalyticsTracker.getInstance().trackScreen(
                this.getClass().getSimpleName() + "#" + location.getName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
