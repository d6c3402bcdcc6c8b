/*
 * Shows a cancelable list of cloud storage locations and reports the tapped one to a listener
 * taken from the host activity. onAttach fetches the listener, and onCreateDialog builds an
 * adapter over two or three LocationType values and hands it, together with a
 * CloudItemClickListener, to an AlertDialog. A click looks its position up in that same adapter,
 * calls the listener and dismisses the fragment.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.storage.PremiumFeatures;
import com.cyvelia.explorerfile.filemanager.async.DensityUtils;

public class CloudChooserDialog extends DialogFragment {
    /**
     * Set only in onAttach and only when the host is a MainActivity; for any other host it stays
     * null.
     */
    CloudSelectListener listener;

    public interface CloudSelectListener {
        void onCloudSelected(LocationType locationType);
    }

    @Override // android.support.v4.app.DialogFragment, android.support.v4.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            this.listener = ((MainActivity) activity).getCloudSelectListener();
        }
    }

    @Override // android.support.v4.app.DialogFragment, android.support.v4.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override // android.support.v4.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        CloudAdapter cloudAdapter;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With OneDrive enabled the list has three entries (Dropbox, Google Drive, OneDrive);
        // otherwise it has two, so position 2 exists only in the first case.
        if (PremiumFeatures.isOneDriveEnabled()) {
            cloudAdapter = new CloudAdapter(builder.getContext(), new LocationType[]{LocationType.DROPBOX, LocationType.GOOGLEDRIVE, LocationType.ONEDRIVE});
        } else {
            cloudAdapter = new CloudAdapter(builder.getContext(), new LocationType[]{LocationType.DROPBOX, LocationType.GOOGLEDRIVE});
        }
        // The click listener gets this adapter so that the clicked index maps back to the same
        // LocationType array that is shown.
        builder.setAdapter(cloudAdapter, new CloudItemClickListener(this, cloudAdapter));
        Dialog dialog = builder.setTitle(R.string.dialog_title_choose_cloud).setCancelable(true).create();
        // Tapping outside the list cancels it as well, and no selection is reported.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * A minimal adapter over a fixed LocationType array; item ids are simply the positions.
     */
    static class CloudAdapter extends BaseAdapter {
        private Context context;
        private LocationType[] items;

        public CloudAdapter(Context context, LocationType[] items) {
            this.context = context;
            this.items = items;
        }

        @Override // android.widget.BaseAdapter, android.widget.Adapter
        public int getCount() {
            return this.items.length;
        }

        @Override // android.widget.BaseAdapter, android.widget.Adapter
        public Object getItem(int position) {
            return this.items[position];
        }

        @Override // android.widget.BaseAdapter, android.widget.Adapter
        public long getItemId(int position) {
            return position;
        }

        @Override // android.widget.BaseAdapter, android.widget.Adapter
        public View getView(int position, View view, ViewGroup parent) {
            TextView textView;
            // A recycled row is reused as it is; a new TextView is inflated from the material list
            // item layout only when none is given.
            if (view != null) {
                textView = (TextView) view;
            } else {
                LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                textView = (TextView) layoutInflater.inflate(R.layout.select_dialog_item_material, parent, false);
            }
            LocationType locationType = (LocationType) getItem(position);
            textView.setText(locationType.getTitleResId());
            Drawable drawable = this.context.getResources().getDrawable(locationType.getSmallIconResId());
            int size = DensityUtils.dpToPx(this.context, 32);
            // setCompoundDrawables draws with the bounds already on the drawable, so they are set
            // here to a 32dp square, converted to pixels for this screen's density.
            drawable.setBounds(0, 0, size, size);
            textView.setCompoundDrawables(drawable, null, null, null);
            // 12dp of space separates the icon from the title.
            textView.setCompoundDrawablePadding(DensityUtils.dpToPx(this.context, 12));
            return textView;
        }
    }
}
