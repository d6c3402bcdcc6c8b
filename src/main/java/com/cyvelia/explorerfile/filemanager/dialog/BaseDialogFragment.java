/*
 * Template dialog fragment whose final lifecycle methods separate fresh creation from restoration.
 * A fresh instance, with no saved state, reaches the overridable hooks onFreshCreate,
 * createDialog, createContentView and onFreshActivityCreated. A restored instance is dismissed and
 * gets no dialog or view.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseDialogFragment extends DialogFragment {
	/**
	 * The default yields no dialog; subclasses return the dialog to show.
	 */
	public Dialog createDialog() {
		return null;
	}

	public void onFreshCreate() {
	}

	/**
	 * The default returns null, so no content view is added unless a subclass inflates one.
	 */
	public View createContentView(LayoutInflater inflater,
			ViewGroup container) {
		return null;
	}

	public void onFreshActivityCreated() {
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance is not shown again and is dismissed at once
		if (savedInstanceState != null) {
			setShowsDialog(false);
			dismiss();
		} else {
			onFreshCreate();
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// A restored instance gets neither a dialog nor a view, matching the handling in
		// onCreate(Bundle).
		if (savedInstanceState != null) {
			return null;
		}
		return createDialog();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			return null;
		}
		return createContentView(inflater, container);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		// super runs for every instance; only the hook is limited to fresh ones.
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState == null) {
			onFreshActivityCreated();
		}
	}
}
