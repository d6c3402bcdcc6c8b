/*
 * Receives delete results from DeleteConfirmDialog. Each removed location is forwarded to the
 * fragment's bookmark listener when one exists. The final count is shown as a plural toast, and
 * the list reloads only when at least one item was deleted.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.dialog.DeleteConfirmDialog;

class DeleteCallbackListener implements DeleteConfirmDialog.DeleteCallback {
	final CloudListFragment fragment;

	DeleteCallbackListener(CloudListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemDeleted(LocationType type, int key) {
		if (fragment.listener != null) {
			fragment.listener.onLocationChanged(type, key);
		}
	}

	@Override
	public void onItemsDeleted(int count) {
		// count is passed twice: once to pick the plural form and once to fill the number into it.
		String message = fragment.getActivity().getResources().getQuantityString(R.plurals.deleted_items_plurals, count, count);
		Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_LONG).show();
		if (count > 0) {
			fragment.adapter.reload();
		}
	}
}
