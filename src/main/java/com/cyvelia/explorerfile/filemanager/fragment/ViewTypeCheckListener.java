/*
 * Writes the chosen view type back to LocationSettings for the owner's location: list stores 0,
 * details 1 and grid 2, the same values that onBound() maps to buttons. Any other id writes
 * nothing. location, locationKey and showAnalysis are read from the owner at click time, so they
 * must already be loaded when the group is shown.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.widget.RadioGroup;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.LocationSettings;

class ViewTypeCheckListener implements RadioGroup.OnCheckedChangeListener {

    final LocationSettingsFragment owner;

    ViewTypeCheckListener(LocationSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(RadioGroup _radioGroup, int checkedId) {
        if (checkedId == R.id.view_list) {
            LocationSettings.setViewType(owner.getActivity().getApplicationContext(), owner.location, owner.locationKey, owner.showAnalysis, 0);
        } else if (checkedId == R.id.view_details) {
            LocationSettings.setViewType(owner.getActivity().getApplicationContext(), owner.location, owner.locationKey, owner.showAnalysis, 1);
        } else if (checkedId == R.id.view_grid) {
            LocationSettings.setViewType(owner.getActivity().getApplicationContext(), owner.location, owner.locationKey, owner.showAnalysis, 2);
        }
    }
}
