/*
 * Copies the checkbox's checked state into the owning ServerDialog's useTls field each time the
 * box is toggled, and does nothing else.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.widget.CompoundButton;

class ApplyToAllCheckListener implements CompoundButton.OnCheckedChangeListener {

	final ServerDialog owner;

	ApplyToAllCheckListener(ServerDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		owner.useTls = isChecked;
	}
}
