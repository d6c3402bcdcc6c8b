/*
 * Tracks one operation's progress both in bytes and in item counts, tallies results by kind and
 * keeps a line-per-item text log. The text getters delegate to the owning operation. The owner
 * adds totals while building its work list, then adds bytes and results as each item ends.
 * setUseCountProgress picks whether the value, maximum and percent getters read counts or bytes.
 */
package com.cyvelia.explorerfile.filemanager.task;

public class ExtractProgress {
	private StringBuilder log;
	private BaseOperation owner;
	private long totalBytes;
	private long bytesDone;
	private long currentEntrySize;
	private boolean useCountProgress;
	private int totalCount;
	private int successCount;
	private int skippedCount;
	private int failureCount;
	/**
	 * Every addResult call adds to this whatever the kind, so it equals success plus failure plus
	 * skipped.
	 */
	private int processedCount;

	public static enum ExtractResult {
		SUCCESS,
		FAILURE,
		SKIPPED;
	}

	public ExtractProgress(BaseOperation owner) {
		this.owner = owner;
		this.totalBytes = 0L;
		this.bytesDone = 0L;
		this.currentEntrySize = 0L;
		this.useCountProgress = false;
		this.processedCount = 0;
		this.successCount = 0;
		this.failureCount = 0;
		this.skippedCount = 0;
		this.totalCount = 0;
		this.log = new StringBuilder();
		// Each appendLog call puts a newline before its string, so every logged string sits on its
		// own line after this leading newline.
		this.log.append("\n");
	}

	public void setUseCountProgress(boolean useCountProgress) {
		this.useCountProgress = useCountProgress;
	}

	public String getProgressText() {
		return this.owner.getTargetName();
	}

	public String getArchivePath() {
		return this.owner.getSourcePath();
	}

	public String getTargetPath() {
		return this.owner.getSourceDisplayName();
	}

	public String getCurrentFileName() {
		return this.owner.getTargetPath();
	}

	public String getPercentText() {
		return this.owner.getTargetDisplayName();
	}

	public void setTotalBytes(long count) {
		this.totalBytes = count;
	}

	public void addTotalBytes(long count) {
		this.totalBytes += count;
	}

	public long getTotalBytes() {
		return this.totalBytes;
	}

	public int getTotalCount() {
		return this.totalCount;
	}

	public void setTotalCount(int count) {
		this.totalCount = count;
	}

	public void addTotalCount(int count) {
		this.totalCount += count;
	}

	public long getBytesDone() {
		return this.bytesDone;
	}

	public void addBytesDone(long count) {
		this.bytesDone += count;
	}

	public void addResult(ExtractProgress.ExtractResult extractResult,
			int count) {
		this.processedCount += count;

		switch (extractResult) {
		case SUCCESS:
			this.successCount += count;
			break;

		case FAILURE:
			this.failureCount += count;
			break;

		case SKIPPED:
			this.skippedCount += count;
			break;

		default:
			break;
		}
	}

	public int getProcessedCount() {
		return this.processedCount;
	}

	public int getSuccessCount() {
		return this.successCount;
	}

	public int getSkippedCount() {
		return this.skippedCount;
	}

	public void setCurrentEntrySize(long size) {
		this.currentEntrySize = size;
	}

	public void appendLog(String log) {
		this.log.append("\n" + log);
	}

	public String getLog() {
		return this.log == null ? "" : this.log.toString();
	}

	public String getSizeText() {
		float unitSize = 1024.0F;
		String unit = "KB";

		// The unit is chosen from the total, not from the bytes done, so both figures share it. A
		// total of 5,242,880 with 2,621,440 done gives "2.50 MB / 5.00 MB", and totals under
		// 1,048,576 bytes stay in KB.
		if (this.getTotalBytes() < 1048576L) {
			unitSize = 1024.0F;
			unit = "KB";

		} else if (this.getTotalBytes() < 1073741824L) {
			unitSize = 1048576.0F;
			unit = "MB";

		} else {
			unitSize = 1073741824.0F;
			unit = "GB";
		}

		float done = (float) this.getBytesDone() / unitSize;
		float total = (float) this.getTotalBytes() / unitSize;
		return String.format("%.2f %s / %.2f %s", done, unit, total, unit);
	}

	public String getCountText() {
		return this.getProcessedCount() + " / " + this.getTotalCount();
	}

	public int getProgressValue() {
		int value;

		// Byte mode reports kibibytes so large sizes still fit an int: 3,000,000 bytes done gives
		// 2929. getProgressMax uses the same scale.
		if (this.useCountProgress) {
			value = this.getProcessedCount();
		} else {
			value = (int) (this.getBytesDone() / 1024.0F);
		}

		return value;
	}

	public String getProgressPercent() {
		String format;

		// A zero total yields "0%" instead of dividing by zero; 3 of 8 items gives "37.50%".
		if (this.useCountProgress) {
			if (this.totalCount > 0L) {
				format = String.format("%.2f%%",
						Float.valueOf(this.getProcessedCount()
								/ (float) this.getTotalCount() * 100.0F));
			} else {
				format = "0%";
			}

		} else {
			if (this.totalBytes > 0L) {
				format = String.format("%.2f%%",
						Float.valueOf(this.getBytesDone()
								/ (float) this.getTotalBytes() * 100.0F));
			} else {
				format = "0%";
			}
		}

		return format;
	}

	public int getProgressMax() {
		int max;

		if (this.useCountProgress) {
			max = this.getTotalCount();
		} else {
			max = (int) (this.getTotalBytes() / 1024.0F);
		}

		return max;
	}
}
