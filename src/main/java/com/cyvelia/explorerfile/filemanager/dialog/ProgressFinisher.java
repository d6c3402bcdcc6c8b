package com.cyvelia.explorerfile.filemanager.dialog;

import com.cyvelia.explorerfile.filemanager.R;

class ProgressFinisher implements Runnable {
	final FileProgressDialog owner;

	ProgressFinisher(FileProgressDialog owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.isAdded()) {
			// The counter and bar are forced to the maximum before owner.dismiss(), so the last state
			// shown is complete.
			int max = owner.totalProgress.getMax();
			owner.countText.setText(owner.getString(R.string.progress_count, max));
			owner.totalProgress.setProgress(max);
			owner.dismiss();
		}
	}
}
