/*
 * Every build type except "release" counts as a debug build.
 */
package com.cyvelia.explorerfile.filemanager;

public class DebugFlags {

	public static boolean isDebugBuild() {
		return !"release".equals(BuildConfig.BUILD_TYPE);
	}
}
