/*
 * Flips the checked state of a row in the owner's list view when the adapter reports a toggle at
 * that position.
 */
package com.cyvelia.explorerfile.filemanager.widget;

class CheckToggleListener implements AppAdapter.OnToggleListener {
	final AppListView owner;

	CheckToggleListener(AppListView owner) {
		this.owner = owner;
	}

	@Override
	public void onItemToggle(int position) {
		owner.listView.setItemChecked(position,
				!owner.listView.isItemChecked(position));
	}
}
