/*
 * Builds a non-cancelable guide dialog with a cancel button that only closes it and an OK button
 * whose SdcardGuideClickListener acts on the target fragment.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

import com.cyvelia.explorerfile.filemanager.R;

/**
 * Explains document-tree access for the SD card. OK calls openDocumentTree on the fragment
 * returned by getTargetFragment().
 */
public class SdcardGuideDialog extends DialogFragment {
	
	public SdcardGuideDialog() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.location_sdcard);
		builder.setView(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_guide_document_tree, null, false));
		
		// A null listener still dismisses the dialog on press, as AlertDialog buttons do.
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setPositiveButton(android.R.string.ok, new SdcardGuideClickListener(this));

		AlertDialog dialog = builder.create();
        // Cancelable is off at the fragment level and touches outside are ignored, so only the two
        // buttons close the dialog.
        setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
