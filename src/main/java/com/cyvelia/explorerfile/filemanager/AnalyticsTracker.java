/*
 * Lazily creates one shared tracker. It also provides string helpers for analytics: result labels,
 * joined strings, selection descriptions and caller frames read from the current stack. An
 * EventBuilder collects parameters and passes them to sendEvent. Callers chain event(category,
 * action), optional withParam, withLongParam or withValue calls, and then send(). send() and
 * trackScreen do nothing in debug builds, as DebugFlags decides. The screen bundle reads storage
 * state through the Context given to setContext, so setContext must run before trackScreen in a
 * release build.
 */
package com.cyvelia.explorerfile.filemanager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.preferences.AppPreferences;
import com.cyvelia.explorerfile.filemanager.task.OperationLauncher;

import java.util.List;

public class AnalyticsTracker {
	/**
	 * Creates the shared tracker on the first call; later calls return that same object.
	 */
	public static AnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new AnalyticsTracker();
		}
		return instance;
	}

	private static AnalyticsTracker instance;

	public static class ResultLabels {

		/**
		 * Maps each result to a lowercase label; the return after the switch covers any constant
		 * without a case.
		 */
		public static String getResultLabel(OperationLauncher.Result result) {
			switch (result) {
				case CANCELLED:
					return "cancelled";
				case FAILURE:
					return "failure";
				case UNDEFINED:
					return "undefined";
				case SUCCESS:
					return "success";
			}
			return "undefined";
		}

	}

	/**
	 * Puts " : " between items and nothing before the first: join("file", "image/png") gives "file
	 * : image/png", and no arguments give an empty string.
	 */
	public static String join(String... strings) {
		StringBuffer join = new StringBuffer();
		for (int i = 0; i < strings.length; i++) {

			if (i > 0) {
				join.append(" : ");
			}
			join.append(strings[i]);
		}
		return join.toString();
	}

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Drops the simple class name and returns the last package segment in brackets, so "a.b.C"
	 * becomes "a.b" and then " [b]". A class name with no dot makes lastIndexOf return -1,
	 * substring(0, -1) throws, and the catch returns an empty string.
	 */
	private String describeCaller(StackTraceElement caller) {
		if (caller == null) {
			return "";
		}
		String qname = caller.getClassName();
		if (qname == null) {
			return "";
		}
		try {
			qname = qname.substring(0, qname.lastIndexOf('.'));
			return " [" + qname.substring(qname.lastIndexOf('.') + 1) + "]";
		} catch (IndexOutOfBoundsException e) {
			return "";
		}

	}

	/**
	 * Cuts at the last '#', so "page#top" gives "page". Input without a '#' comes back unchanged,
	 * and a null input fails inside the try and is returned as is.
	 */
	String stripHash(String site) {
		try {
			int offset = site.lastIndexOf('#');
			if (offset >= 0) {
				return site.substring(0, offset);
			}
		} catch (Exception e) {
			// ignore
		}
		return site;
	}

	/**
	 * Reads the frame one step past the fixed offset in describeStackFrame; any failure leaves
	 * "none".
	 */
	public static String getCallerName() {
		String callerName = "none";
		try {
			callerName = describeStackFrame(
					Thread.currentThread().getStackTrace(), 1);

		} catch (Exception e) {
			// ignore exceptions while checking caller name
		}

		return callerName;
	}

	/**
	 * A larger depth reads a frame further from the current call, toward the thread's entry point.
	 */
	public static String getCallerInfo(int depth) {
		String callerName = "none";
		try {
			callerName = describeStackFrame(
					Thread.currentThread().getStackTrace(), depth);

		} catch (Exception e) {
			// ignore exceptions while checking caller name
		}

		return callerName;
	}

	private static String describeStackFrame(StackTraceElement[] stack, int pos) {
		String callerName = "none";
		try {
			// A fixed offset of three frames is added to pos, so pos 1 reads stack[4]; a trace of
			// four or fewer elements yields "none".
			int stackDepth = 3;
			if (stack.length <= stackDepth + pos) {
				return "none";
			}

			StackTraceElement caller = stack[stackDepth + pos];

			String qname = caller.getClassName();
			String cls = qname.substring(qname.lastIndexOf('.') + 1);

			String pkg = qname.substring(0, qname.lastIndexOf('.'));
			pkg = pkg.substring(pkg.lastIndexOf('.') + 1);
			callerName = pkg + "." + cls + ":" + caller.getLineNumber();

		} catch (Exception e) {
			// ignore exceptions while checking caller name
		}

		return callerName;
	}

	/**
	 * Only release builds go on to report the screen and build its bundle.
	 */
	public void trackScreen(String screenName) {
		if (!DebugFlags.isDebugBuild()) {
			reportScreen(screenName);
			sendScreenName(screenName);
		}
	}

	private void reportScreen(String screenName) {

	}

	/**
	 * The sdcard type lookup uses the stored Context, so this throws if setContext was never
	 * called.
	 */
	private Bundle buildScreenBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("navigtaion_type",
				AppPreferences.getNavigationTypeName());
		bundle.putString("sdcard_type",
				StorageUtils.getSdcardTypeName(context));
		bundle.putString("analytics_version", "2");
		bundle.putInt("app_version_at_install",
				AppPreferences.getInstallVersionCode());
		return bundle;
	}

	private void sendScreenName(String screenName) {
		Bundle bundle = buildScreenBundle();
		bundle.putString("screen_name", screenName);

	}

	private void sendEvent(String category, String action, String params,
						   Long value) {

	}

	/**
	 * Returns a new builder on each call. EventBuilder is an inner class, so its send() reaches
	 * this tracker's sendEvent.
	 */
	public EventBuilder event(String category,
																					 String action) {
		return new EventBuilder(category, action);
	}

	public static class SelectionDescriber {

		/**
		 * Classifies the list as empty, directories only, files only or mixed. For files only, it
		 * also records whether all files share one type. Two files of type "image/png" give "files
		 * : image/png", and a PNG with a JPEG gives "files : file_mixed". One directory gives
		 * "dir", and an empty list gives "unknown".
		 */
		public static String describeSelection(List<FileItem> selected) {
			// 0: nothing, 1: directories only, 2: files only, 3: files and directories
			int selectionKind = 0;
			String fileType = "";

			for (int i = 0; i < selected.size(); i++) {
				FileItem item = selected.get(i);
				// A directory moves state 0 to 1 and state 2 to 3; a file moves 0 to 2 and 1 to 3;
				// state 3 never changes.
				if (item.isDirectory()) {
					if (selectionKind == 0) {
						selectionKind = 1;
					} else if (selectionKind == 2) {
						selectionKind = 3;
					}
				} else {
					if (selectionKind == 0) {
						selectionKind = 2;
					} else if (selectionKind == 1) {
						selectionKind = 3;
					}

					// The type is tracked only while every item so far is a file; once a directory
					// appears, fileType no longer affects the result.
					if (selectionKind == 2) {
						String type = item.getMimeType();
						if (type == null) {
							// Without a MIME type the item's name stands in, so two such files
							// with different names count as mixed.
							type = item.getSafeName();
						}

						if (!TextUtils.isEmpty(fileType)) {
							if (!type.equals(fileType)) {
								fileType = "file_mixed";
							}
						} else {
							fileType = type;
						}
					}

				}

			}
			String fileDesc;
			switch (selectionKind) {
				case 0:
					fileDesc = "unknown";
					break;
				case 1:
					fileDesc = selected.size() == 1 ? "dir" : "dirs";
					break;
				case 2:
					fileDesc = selected.size() == 1 ? join("file", fileType) : join("files", fileType);
					break;
				case 3:
					fileDesc = "mixed";
					break;
				default:
					fileDesc = "";
					break;
			}
			return fileDesc;
		}
	}

	/**
	 * Builds and sends an analytics event.
	 */
	public class EventBuilder {
		String category;
		String action;
		Bundle params = new Bundle();

		public EventBuilder(String category, String action) {
			this.category = category;
			this.action = action;
		}

		public EventBuilder withParam(String key, String value) {
			params.putString(key, value);
			return this;
		}

		public EventBuilder withLongParam(String key, long value) {
			params.putLong(key, value);
			return this;
		}

		/**
		 * Stays null unless withValue is called, so such events pass null to sendEvent.
		 */
		Long value;

		public EventBuilder withValue(long value) {

			this.value = value;
			return this;
		}

		/**
		 * Any exception from building or sending is caught and logged, so a failing event never
		 * reaches the caller.
		 */
		public void send() {
			if (!DebugFlags.isDebugBuild()) {
				try {
					sendEvent(category, action, buildParams(), value);
				} catch (Exception e) {

					FileManagerApp.logError("ERROR SEND APP EVENT");
				}
			}
		}

		/**
		 * Builds "key:value" pairs joined by "|", e.g. "loc:main|count:3", in the order the
		 * bundle's key set iterates; an empty bundle gives an empty string.
		 */
		private String buildParams() {
			StringBuffer val = new StringBuffer();
			int i = 0;
			for (String k : params.keySet()) {

				// i++ > 0 is false only for the first key, so the string never starts with a
				// separator.
				if (i++ > 0) {
					val.append("|");
				}
				val.append(k).append(":").append(String.valueOf(params.get(k)));
			}
			return val.toString();
		}

	}

	public void logException(Throwable t, String description) {

	}

	public void logMessage(String description) {

	}

}
