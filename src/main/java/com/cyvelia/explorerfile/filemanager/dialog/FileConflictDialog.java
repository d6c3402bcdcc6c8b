/*
 * Asks the user how to resolve a file conflict, using arguments that are read once on fresh
 * creation. The error code picks both the message and the buttons that appear. Button presses go
 * through ConflictClickListener, which passes a result code and applyToAllChecked to the
 * ConflictCallback given to setListener, so the callback must be set before a button can be
 * pressed. A dismiss requested while the fragment is not resumed is held in pendingDismiss and
 * carried out in onResume.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.cyvelia.explorerfile.filemanager.R;

import junit.framework.Assert;

public class FileConflictDialog extends BaseDialogFragment {

	private String progressType;
	private String fileName;
	private boolean isDirectory;
	private int errorCode;
	private boolean applyToAll;
	private String message;
	ConflictCallback listener;
	private boolean pendingDismiss;
	/**
	 * Starts false and is passed to the callback as the apply-to-all choice when a button is
	 * pressed.
	 */
	boolean applyToAllChecked = false;

	public FileConflictDialog() {
	}

	public void setListener(ConflictCallback callback) {
		this.listener = callback;
	}

	@Override
	public void onFreshCreate() {
		super.onFreshCreate();
		progressType = getArguments().getString("progressTypeString");
		fileName = getArguments().getString("fileName");
		isDirectory = getArguments().getBoolean("isDirectory", false);
		errorCode = getArguments().getInt("errCode");
		applyToAll = getArguments().getBoolean("applyToAll", false);
		// Codes 1 to 4 select the message; only code 1 leads createDialog to offer overwrite and
		// rename. Any other code fails the assertion.
		switch (errorCode) {
		case 1:
			message = getString(R.string.msg_overwrite_file, fileName);
			break;

		case 2:
			if (isDirectory) {
				message = getString(R.string.msg_same_file_name_differnt_type);
			} else {
				message = getString(R.string.msg_same_folder_name_differnt_type);
			}
			break;

		case 3:
			message = getString(R.string.msg_subfolder_of_source);
			break;

		case 4:
			message = getString(R.string.msg_is_same_file);
			break;

		default:
			Assert.assertTrue("Not reachable", false);
			break;

		}
	}

	@Override
	public Dialog createDialog() {
		// Turning off cancelable, together with setCanceledOnTouchOutside(false), leaves the
		// buttons as the user's only way to close the dialog, so a close by the user always
		// reports a result.
		setCancelable(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(progressType);
		builder.setMessage(message);
		DialogInterface.OnClickListener clickListener = new ConflictClickListener(this);
		builder.setNegativeButton(R.string.dialog_button_skip, clickListener);
		// Overwrite, rename and "apply to all" are offered only when the target file exists
		if (errorCode == 1) {
			builder.setPositiveButton(R.string.dialog_button_overwrite, clickListener);
			// Rename is offered only for files, not directories.
			if (!isDirectory) {
				builder.setNeutralButton(R.string.dialog_button_rename, clickListener);
			}
			if (applyToAll) {
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.dialog_overwrite_file, null, false);
				CheckBox cb = (CheckBox) view
						.findViewById(R.id.overwrite_file_dialog_cb_apply_to_all);
				builder.setView(view);
				cb.setOnCheckedChangeListener(new OptionsCheckListener(this));
			}
		}
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Set when the caller wants the dialog closed; the request is acted on at the next onResume.
	 */
	public void setPendingDismiss(boolean pendingDismiss) {
		this.pendingDismiss = pendingDismiss;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before dismiss() so that a request is acted on only once.
		if (pendingDismiss) {
			pendingDismiss = false;
			this.dismiss();
		}
	}

	public interface ConflictCallback {

		void onConflictResolved(int dialogResult, boolean applyToAll);
	}
}
