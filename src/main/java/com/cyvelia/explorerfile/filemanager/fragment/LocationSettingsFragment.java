/*
 * Edits the view and sort settings of one location, stored in a SharedPreferences file that
 * LocationSettings names from the location, locationKey and show_analysis arguments.
 * onCreatePreferences() reads the arguments, inflates the screen, and drops the etc group for APP
 * and the view group in analysis mode. The view type is not a plain preference: onBound() fills a
 * RadioGroup from LocationSettings, and ViewTypeCheckListener writes changes back. The sort
 * summary is refreshed on resume and on every change to that file while the fragment is resumed.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationSettings;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.RadioGroupPreference;
import com.cyvelia.explorerfile.filemanager.storage.PremiumFeatures;

import java.util.UnknownFormatConversionException;

/**
 * View and sort settings of a single location.
 */
public class LocationSettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, RadioGroupPreference.BindCallback {

    /**
     * Together with location and locationKey, this selects the preferences file;
     * ViewTypeCheckListener reads all three directly from this fragment.
     */
    boolean showAnalysis;

    LocationType location;

    int locationKey;

    private RadioGroupPreference viewTypePreference;
    private RadioGroup viewTypeGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        loadArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Synced before listening starts, so the screen matches the stored value even if it
        // changed while the fragment was paused.
        updateSortType();
        // Registered here and unregistered in onPause(). Keep the pair balanced.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A change to any key in this file re-reads the sort value and its summary.
        updateSortType();
    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    private void loadArguments() {
        final Bundle args = getArguments();
        // Without arguments there is nothing to edit, so the hosting activity is finished and no
        // preferences are loaded.
        if (args == null) {
            getActivity().finish();
        }
        else {
            location = (LocationType)args.getSerializable("location");
            locationKey = args.getInt("locationKey");
            showAnalysis = args.getBoolean("show_analysis", false);
            // The file name must be set before addPreferencesFromResource(), so that the inflated
            // preferences read and write this location's file.
            getPreferenceManager().setSharedPreferencesName(LocationSettings.getSettingsKey(location, locationKey, showAnalysis));
            addPreferencesFromResource(R.xml.location_settings);
            viewTypePreference = (RadioGroupPreference) findPreference("view_type");
            // The callback lets onBound() set up the radio group once RadioGroupPreference has
            // bound it.
            viewTypePreference.setBindCallback(this);
            showEtcSettings();
            showViewSettings();
        }
	}

    @Override
    public void onBound() {
        int type = LocationSettings.getViewType(getActivity().getApplicationContext(), location, locationKey, showAnalysis);
        viewTypeGroup = viewTypePreference.getRadioGroup();
        // A missing group is only logged, and the view type then cannot be changed on this screen.
        if (viewTypeGroup == null) {
            AnalyticsTracker.getInstance().logMessage("CRITICAL: onBindRadioGroup");
        } else {
            // view types: 0 list, 1 details, 2 grid
            if (type == 0)
                viewTypeGroup.check(R.id.view_list);
            else if (type == 2) {
                viewTypeGroup.check(R.id.view_grid);
            } else if (type == 1) {
                viewTypeGroup.check(R.id.view_details);
            }
            // A stored value other than 0, 1 or 2 leaves all three buttons unchecked.
            PremiumFeatures.applyStyle((RadioButton)viewTypeGroup.findViewById(R.id.view_list));
            PremiumFeatures.applyStyle((RadioButton)viewTypeGroup.findViewById(R.id.view_grid));
            PremiumFeatures.applyStyle((RadioButton)viewTypeGroup.findViewById(R.id.view_details));
            // The listener is attached after check(), so applying the stored value does not write
            // it back through ViewTypeCheckListener.
            viewTypeGroup.setOnCheckedChangeListener(new ViewTypeCheckListener(this));
        }
    }

    private void showEtcSettings() {
        if (location == LocationType.APP) {
            // APP locations drop the etc group; the cast selects the CharSequence overload of
            // findPreference().
            getPreferenceScreen().removePreference(getPreferenceManager().findPreference((CharSequence) "settings_etc"));
        }
    }

    private void showViewSettings() {
        if (showAnalysis) {
            getPreferenceScreen().removePreference(getPreferenceManager().findPreference((CharSequence) "settings_view"));
        }
    }

	private void updateSortType() {
		ListPreference pref = (ListPreference)getPreferenceScreen().findPreference("sort_type");
		pref.setValue(LocationSettings.getSortType(getActivity(), location, locationKey, showAnalysis));
        // If using the entry as the summary throws UnknownFormatConversionException, the summary
        // falls back to the literal "%s".
        try {
            pref.setSummary(pref.getEntry());
        } catch (UnknownFormatConversionException e) {
            pref.setSummary((CharSequence) "%s");
        }
	}
}
