/*
 * Drives the cloud list's long-press selection mode. Starting the mode cancels any pending paste,
 * stores the ActionMode on the fragment, shows the bottom menu with a scale animation and hides
 * the add footer; ending it undoes these steps. Menu clicks go to selectAllOrDeselect.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.task.ClipboardManager;

class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {

	final CloudListFragment fragment;

	MultiChoiceListener(CloudListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the system the menu needs no changes on prepare.
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		fragment.actionMode = null;
		fragment.bottomMenuLayout.setVisibility(View.GONE);
		fragment.addButton.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		if (ClipboardManager.getInstance().isReady()) {
			// false marks the cancel as made by the app, logged as byapp.
			fragment.cancelPaste(false);
		}
		fragment.actionMode = mode;
		fragment.bottomMenuLayout.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.scale_up);
		// Only the delete button is available at the moment
		fragment.deleteButton.setAnimation(anim);
		anim.start();
		fragment.addButton.setVisibility(View.GONE);
		fragment.inflateActionMenu(menu);
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode,
			MenuItem item) {
		boolean result = false;
		if (this.fragment.selectAllOrDeselect(item.getItemId())) {
			// Close the CAB here
			mode.finish();
			result = true;
		}
		return result;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
			boolean checked) {
		// ListView's count includes the footer row, hence the minus one. Example: 2 checked out of
		// 3 accounts gives a list count of 4 and the title 2/3.
		mode.setTitle(fragment.listView.getCheckedItemCount() + "/"
				+ (fragment.listView.getCount() - 1));
		mode.invalidate();
	}
}
