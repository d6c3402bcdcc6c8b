package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.s;
import android.support.v7.a.p;
import android.widget.ArrayAdapter;

import com.cyvelia.explorerfile.filemanager.R;

public class OpenAsDialog extends s {

	@Override
	public void a(Activity activity) {
		super.a(activity);
	}

	@Override
	public Dialog c(Bundle savedInstanceState) {
		p.a_2 builder = new p.a_2(n());
		// Item order in openas_menu must match the indexes that OpenAsClickListener maps to
		// categories.
		String[] openMenu = o().getStringArray(R.array.openas_menu);
		builder.a(new ArrayAdapter<String>(builder.a(), R.layout.select_dialog_item_material, openMenu), new OpenAsClickListener(this));
		Dialog d =builder.a(R.string.open_as).a(true).b();
		d.setCanceledOnTouchOutside(true);
		return d;
	}

}
