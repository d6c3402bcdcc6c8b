/*
 * Shows the progress of a background file operation in two states: a preparing message until
 * markReady, then paths, counts and a progress bar. startOperation must come before the view is
 * created; otherwise onCreateView finds no operation, returns no view and marks the dialog for
 * dismissal at the next resume. updateProgress throttles refreshes and posts a ProgressUpdater to
 * the UI thread, and finishProgress posts a ProgressFinisher that fills the bar and dismisses. The
 * package-private view fields and operationType are shared with those runnables and with the
 * button listeners.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.task.BaseOperation;
import com.cyvelia.explorerfile.filemanager.task.ExtractProgress;

public class FileProgressDialog extends DialogFragment {

	private LinearLayout filePathLayout;
	private TextView prepareText;
	
	/**
	 * Package-private so that ProgressUpdater and ProgressFinisher can write them; they are
	 * assigned in onCreateDialog.
	 */
	TextView fromText;
	TextView toText;
	TextView percentText;
	TextView sizeText;
	TextView countText;
	ProgressBar totalProgress;
	/**
	 * Time of the last posted refresh in epoch milliseconds; a value of zero forces the next
	 * update through.
	 */
	private long lastUpdateTime;
	
	BaseOperation operation;
	/**
	 * Mode reported by the operation; it chooses which path rows are hidden and what text they
	 * show.
	 */
	int operationType;
	private boolean dismissPending;
	/**
	 * False while the operation is preparing; it chooses between the two display states when the
	 * view is created.
	 */
	private boolean isReady;

	public FileProgressDialog() {
	}

	public static FileProgressDialog newInstance() {
		FileProgressDialog dialog = new FileProgressDialog();
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Cleared on every build, so only a request raised after this point is acted on in onResume().
		this.dismissPending = false;
		setCancelable(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_file_progress, null, false);
		filePathLayout = (LinearLayout) v
				.findViewById(R.id.file_progress_ll_file_path);
		prepareText = (TextView) v.findViewById(R.id.file_progress_tv_prepare);
		fromText = (TextView) v.findViewById(R.id.file_progress_tv_from);
		toText = (TextView) v.findViewById(R.id.file_progress_tv_to);
		percentText = (TextView) v.findViewById(R.id.file_progress_tv_progress_percent);
		sizeText = (TextView) v.findViewById(R.id.file_progress_tv_progress_size);
		countText = (TextView) v.findViewById(R.id.file_progress_tv_progress_count);
		totalProgress = (ProgressBar) v
				.findViewById(R.id.file_progress_pb_total_progress);
		builder.setView(v);
		builder.setPositiveButton(R.string.dialog_button_hide, new HideClickListener(this));
		builder.setNegativeButton(android.R.string.cancel, new CancelClickListener(this));

		Dialog d =builder.create();
		d.setCanceledOnTouchOutside(false);
		return d;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without an operation there is nothing to show, so the flag lets onResume() end the dialog and
		// no view is returned.
		if (operation == null) {
			dismissPending = true;
			return null;
		} else {
			this.getDialog().setTitle(operation.getActionLabel());
		}
		if (!isReady) {
			showPreparingState();
		} else {
			showProgressState();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void showPreparingState() {
		// Paths are hidden and the preparing text is shown. Modes 0 and 1 get the
		// prepare_paste_information text, and every other mode gets the generic text.
		filePathLayout.setVisibility(View.GONE);
		prepareText.setVisibility(View.VISIBLE);
		switch (operationType) {
		case 0:
		case 1:
			prepareText.setText(R.string.prepare_paste_information);
			break;
		default:
			prepareText.setText(R.string.preparing);
			break;
		}
	}

	private void showProgressState() {
		filePathLayout.setVisibility(View.VISIBLE);
		prepareText.setVisibility(View.GONE);
		// Mode 3 hides the source row and modes 4 and 7 hide the target row, which matches the
		// rows ProgressUpdater leaves unfilled for those modes.
		switch (operationType) {
		case 3:
			fromText.setVisibility(View.GONE);
			break;
		case 4:
		case 7:
			toText.setVisibility(View.GONE);
			break;
		}
		// The bar's maximum is taken from the operation's progress before the first refresh is
		// posted.
		totalProgress.setMax(operation.getProgress().getProgressMax());
		updateProgress(operation);
	}

	public void setDismissPending(boolean pending) {
		this.dismissPending = pending;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (dismissPending) {
			dismissPending = false;
			this.dismiss();
		}
	}

	public void updateProgress(BaseOperation operation) {
		ExtractProgress progress = operation.getProgress();
		long current = System.currentTimeMillis();
		// Refresh the views at most once every 100 ms
		if (current - lastUpdateTime > 100 && getActivity() != null) {
			// Example: with the last refresh at 1000, a call at 1080 is dropped and a call at 1101
			// is posted. Dropped calls are not replayed, so the views show older values until the
			// next accepted call.
			lastUpdateTime = current;
			getActivity().runOnUiThread(new ProgressUpdater(this, progress));
			
		}
	}

	public void startOperation(BaseOperation operation) {
		// Resets the dialog to the preparing state and caches the operation's mode for the display
		// code.
		this.isReady = false;
		this.operation = operation;
		this.operationType = operation.getMode();
	}
	
	public void markReady(BaseOperation operation) {
		this.isReady = true;
		// Views are only touched while isAdded() holds. Otherwise the ready state is applied when the
		// view is next created.
		if (this.isAdded()) {
			showProgressState();
		}
	}
	
	public void finishProgress(BaseOperation operation) {
		// Zeroing the timestamp makes this final update pass the throttle check.
		lastUpdateTime = 0;
		updateProgress(operation);
		// When isResumed() is false, finishing is deferred and onResume() ends the dialog later.
		if (isResumed()) {
			getActivity().runOnUiThread(new ProgressFinisher(this));
		} else {
			dismissPending = true;
		}
	}
}
