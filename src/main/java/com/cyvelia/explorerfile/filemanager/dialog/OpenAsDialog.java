/*
 * Offers a cancelable list of open-as choices from R.array.openas_menu. A tap is passed by
 * position to OpenAsClickListener, which calls the fragment set as target.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import com.cyvelia.explorerfile.filemanager.R;

public class OpenAsDialog extends DialogFragment {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String[] openMenu = getResources().getStringArray(R.array.openas_menu);
		// Items are shown in array order, so the adapter position equals the array index that the
		// listener switches on.
		builder.setAdapter(new ArrayAdapter<String>(builder.getContext(), R.layout.select_dialog_item_material, openMenu), new OpenAsClickListener(this));
		Dialog d =builder.setTitle(R.string.open_as).setCancelable(true).create();
		d.setCanceledOnTouchOutside(true);
		return d;
	}

}
