package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.s;
import android.support.v7.a.p;
import android.view.LayoutInflater;

import com.cyvelia.explorerfile.filemanager.R;

/**
 * Explains document-tree access for the SD card. OK calls openDocumentTree on the fragment
 * returned by l().
 */
public class SdcardGuideDialog extends s {
	
	public SdcardGuideDialog() {

	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
	}

	@Override
	public Dialog c(Bundle savedInstanceState) {
		p.a_2 builder = new p.a_2(n())
				.a(R.string.location_sdcard);
		builder.b(LayoutInflater.from(n()).inflate(R.layout.dialog_guide_document_tree, null, false));
		
		// Cancel has no listener, so it triggers no extra action.
		builder.b(android.R.string.cancel, null);
		builder.a(android.R.string.ok, new SdcardGuideClickListener(this));

		p dialog = builder.b();
        b(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
