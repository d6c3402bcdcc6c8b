/*
 * Receives results from RemoteDeleteDialog. Each deleted entry is passed on to the fragment's
 * BookmarkListener when one is set, and the final count yields a plural toast and, when nonzero, a
 * list reload.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.dialog.RemoteDeleteDialog;

class DeleteResultListener implements RemoteDeleteDialog.RemoteDeleteCallback {
    final RemoteBookmarkFragment fragment;

    DeleteResultListener(RemoteBookmarkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemDeleted(LocationType type, int location) {
        if (fragment.listener != null) {
            fragment.listener.onLocationChanged(type, location);
        }
    }

    @Override
    public void onItemsDeleted(int count) {
        // count is passed twice: once to pick the plural form, once as the format argument.
        String msg = fragment.getActivity().getResources().getQuantityString(R.plurals.deleted_items_plurals,
                count,
                count);
        Toast.makeText(fragment.getActivity(), msg, Toast.LENGTH_LONG).show();
        // With zero deletions the list is left as it is.
        if (count > 0) {
            fragment.adapter.reload();
        }
    }
}
