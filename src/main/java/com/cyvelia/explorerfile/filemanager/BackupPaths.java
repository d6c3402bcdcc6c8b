/*
 * The backup folder is "backups" under external storage, fixed at class load.
 */
package com.cyvelia.explorerfile.filemanager;

public class BackupPaths {


	public static final String backupDir= StorageUtils.getExternalPath() + "/backups";
}
