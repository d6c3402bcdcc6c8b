package com.cyvelia.explorerfile.filemanager.dialog;

import android.content.DialogInterface;

import com.cyvelia.explorerfile.filemanager.LocationType;

class CloudItemClickListener implements DialogInterface.OnClickListener {
    final CloudChooserDialog.CloudAdapter adapter;
    final CloudChooserDialog fragment;

    CloudItemClickListener(CloudChooserDialog fragment, CloudChooserDialog.CloudAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // When isAdded() is false the click does nothing.
        if (this.fragment.isAdded()) {
            // The index resolves through the adapter the dialog was built with.
            this.fragment.listener.onCloudSelected((LocationType) this.adapter.getItem(which));
            this.fragment.dismissAllowingStateLoss();
        }
    }
}
