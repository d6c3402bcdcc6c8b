/*
 * Describes the locations the file manager can show. Each constant bundles a title, two icons, the
 * fragment class that displays it and the searcher class that lists its files. It also carries a
 * root path, a key prefix, a parent group, three flags and a default sort order. Static lists
 * group constants into storage, media, network and remote sets that the is* checks test against,
 * and findByKey builds its lookup map on first use. Root paths of SDCARD and USBMOUNT can change
 * at run time, so callers should read them through getRootPath. Display and account names come
 * from the per-protocol providers, looked up by account id.
 */
package com.cyvelia.explorerfile.filemanager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.cyvelia.explorerfile.filemanager.category.ArchiveProvider;
import com.cyvelia.explorerfile.filemanager.category.CategoryFileSource;
import com.cyvelia.explorerfile.filemanager.category.DropboxFileSystem;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FtpProvider;
import com.cyvelia.explorerfile.filemanager.category.GoogleDriveProvider;
import com.cyvelia.explorerfile.filemanager.category.MediaStoreFileSystem;
import com.cyvelia.explorerfile.filemanager.category.NewFilesProvider;
import com.cyvelia.explorerfile.filemanager.category.OneDriveProvider;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;
import com.cyvelia.explorerfile.filemanager.category.SftpFileSystem;
import com.cyvelia.explorerfile.filemanager.category.SmbFileSystem;
import com.cyvelia.explorerfile.filemanager.category.UsbProvider;
import com.cyvelia.explorerfile.filemanager.category.AbstractSearcher;
import com.cyvelia.explorerfile.filemanager.fragment.ArchiveFragment;
import com.cyvelia.explorerfile.filemanager.fragment.AppTabsFragment;
import com.cyvelia.explorerfile.filemanager.fragment.BasePasteFragment;
import com.cyvelia.explorerfile.filemanager.fragment.CloudListFragment;
import com.cyvelia.explorerfile.filemanager.fragment.DropboxFragment;
import com.cyvelia.explorerfile.filemanager.fragment.FileListFragment;
import com.cyvelia.explorerfile.filemanager.fragment.FtpFragment;
import com.cyvelia.explorerfile.filemanager.fragment.FtpServerFragment;
import com.cyvelia.explorerfile.filemanager.fragment.GoogleDriveFragment;
import com.cyvelia.explorerfile.filemanager.fragment.GridFragment;
import com.cyvelia.explorerfile.filemanager.fragment.LibraryFragment;
import com.cyvelia.explorerfile.filemanager.fragment.OneDriveFragment;
import com.cyvelia.explorerfile.filemanager.fragment.RecentFilesFragment;
import com.cyvelia.explorerfile.filemanager.fragment.RemoteBookmarkFragment;
import com.cyvelia.explorerfile.filemanager.fragment.SftpFragment;
import com.cyvelia.explorerfile.filemanager.fragment.SmbFragment;
import com.cyvelia.explorerfile.filemanager.fragment.StorageFragment;
import com.cyvelia.explorerfile.filemanager.fragment.UsbStorageFragment;
import com.cyvelia.explorerfile.filemanager.storage2.LocalStorageManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Constructor arguments are, in order: name, title, small icon, icon, fragment class, provider
 * class, root path, prefix, parent, locked, searchable, showCount and default sort. Entries with
 * no provider, such as LOCAL, LIBRARY, REMOTE and CLOUD, serve as parents of the others.
 */
public enum LocationType {
    HOME("home", R.string.location_home,
            R.drawable.icon_home, R.drawable.icon_home, FileListFragment.class, null, null, null, null, true, false, false, null),
    LOCAL("local", R.string.location_local,
            R.drawable.icon_local_storage_s, R.drawable.icon_local_storage, null, null, null, null, null, false, false, false, null),
    /**
     * These root paths are evaluated once, when the enum class is first initialized. Only SDCARD
     * and USBMOUNT replace theirs later.
     */
    MAINSTORAGE("main", R.string.location_mainstorage,
            R.drawable.icon_main_storage_s, R.drawable.icon_main_storage, StorageFragment.class, MediaStoreFileSystem.class, StorageUtils.getExternalPath(), "local", LOCAL, false, true, true, "NameUp"),
    SDCARD("sdcard", R.string.location_sdcard,
            R.drawable.icon_sd_s, R.drawable.icon_sd, StorageFragment.class, MediaStoreFileSystem.class, StorageUtils.getStoragePath(), "local", LOCAL, false, true, true, "NameUp"),
    DOWNLOAD("download", R.string.location_download,
            R.drawable.icon_folder_download_s, R.drawable.icon_folder_download, StorageFragment.class, MediaStoreFileSystem.class, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "local", LOCAL, false, true, false, "DateDown"),
    SYSTEM("system", R.string.location_system,
            R.drawable.icon_system_s, R.drawable.icon_system, StorageFragment.class, MediaStoreFileSystem.class, "/", "local", LOCAL, false, true, false, "NameUp"),
    USBMOUNT("usbmount", R.string.location_usbstorage,
            R.drawable.icon_usb_storage_s, R.drawable.icon_usb_storage, StorageFragment.class, MediaStoreFileSystem.class, LocalStorageManager.getInstance().getUsbMountPath(), "local", LOCAL, false, true, false, "NameUp"),
    LIBRARY("library", R.string.location_library,
            R.drawable.icon_library_s, R.drawable.icon_library, null, null, null, null, null, false, false, false, null),
    IMAGE("image", R.string.location_images,
            R.drawable.icon_folder_image_s, R.drawable.icon_folder_image, LibraryFragment.class, CategoryFileSource.class, "/", "image", LIBRARY, false, true, false, "DateDown"),
    AUDIO("audio", R.string.location_music,
            R.drawable.icon_folder_music_s, R.drawable.icon_folder_music, LibraryFragment.class, CategoryFileSource.class, "/", "audio", LIBRARY, false, true, false, "DateDown"),
    VIDEO("video", R.string.location_video,
            R.drawable.icon_folder_video_s, R.drawable.icon_folder_video, LibraryFragment.class, CategoryFileSource.class, "/", "video", LIBRARY, false, true, false, "DateDown"),
    /**
     * DOCUMENT shares the prefix "local" with the storage entries. findByKey therefore has to
     * override the "local" key after filling the map.
     */
    DOCUMENT("document", R.string.location_document,
            R.drawable.icon_folder_document_s, R.drawable.icon_folder_document, LibraryFragment.class, CategoryFileSource.class, "/", "local", LIBRARY, false, true, false, "DateDown"),
    FAVORITE("favorite", R.string.location_favorite,
            R.drawable.icon_folder_favorite_s, R.drawable.icon_folder_favorite, null, null, null, null, null, false, false, false, "NameUp"),
    NEW_FILES("new_files", R.string.location_new_files,
            R.drawable.icon_folder_recent_s, R.drawable.icon_folder_recent, RecentFilesFragment.class, NewFilesProvider.class, "/", "new_files", null, true, false, false, "TypeUp"),
    REMOTE("remote", R.string.location_remote,
            R.drawable.icon_folder_network_s, R.drawable.icon_folder_network, RemoteBookmarkFragment.class, null, null, null, null, false, false, false, null),
    FTP("FTP", R.string.location_ftp,
            R.drawable.icon_folder_ftp_s, R.drawable.icon_folder_ftp, FtpFragment.class, FtpProvider.class, "/", "ftp", REMOTE, true, true, false, "NameUp"),
    SFTP("SFTP", R.string.location_sftp,
            R.drawable.icon_folder_ftp_s, R.drawable.icon_folder_ftp, SftpFragment.class, SftpFileSystem.class, "/", "sftp", REMOTE, true, true, false, "NameUp"),
    SMB("SMB", R.string.location_lan,
            R.drawable.icon_folder_lan_s, R.drawable.icon_folder_lan, SmbFragment.class, SmbFileSystem.class, "/", "smb", REMOTE, true, true, false, "NameUp"),
    CLOUD("cloud", R.string.location_cloud,
            R.drawable.icon_folder_cloud_s, R.drawable.icon_folder_cloud, CloudListFragment.class, null, null, null, null, false, false, false, null),
    DROPBOX("dropbox", R.string.location_dropbox,
            R.drawable.dropbox_icon, R.drawable.dropbox_icon, DropboxFragment.class, DropboxFileSystem.class, "/", "dropbox", CLOUD, true, true, false, "NameUp"),
    /**
     * GOOGLEDRIVE has a null prefix, so findByKey never registers it. ARCHIVE_VIEWER and the other
     * null-prefix entries are skipped the same way.
     */
    GOOGLEDRIVE("googledrive", R.string.location_googledrive,
            R.drawable.drive_icon, R.drawable.drive_icon, GoogleDriveFragment.class, GoogleDriveProvider.class, "/", null, CLOUD, true, true, false, "NameUp"),
    ONEDRIVE("onedrive", R.string.location_onedrive,
            R.drawable.onedrive_icon, R.drawable.onedrive_icon, OneDriveFragment.class, OneDriveProvider.class, "/", "onedrive", CLOUD, true, true, false, "NameUp"),
    APP("app", R.string.location_app,
            R.drawable.icon_folder_apps_s, R.drawable.icon_folder_apps, AppTabsFragment.class, null, null, "apps", null, false, true, false, "NameUp"),
    TOOL("tools", R.string.location_tool,
            R.drawable.icon_folder_tool_s, R.drawable.icon_folder_tool, GridFragment.class, null, null, null, null, false, false, false, null),
    SERVER("server", R.string.location_server,
            R.drawable.icon_server_s, R.drawable.icon_server, FtpServerFragment.class, null, null, null, TOOL, false, false, false, null),
    ARCHIVE_VIEWER("archiveviewer", R.string.location_archive_viewer,
            R.drawable.icon_file_archive_s, R.drawable.icon_file_archive, ArchiveFragment.class, ArchiveProvider.class, "/", null, null, false, false, false, "NameUp"),
    ADD_REMOTE("add_remote", R.string.menu_add_remote,
            R.drawable.ic_input_add, R.drawable.ic_input_add, null, null, null, null, null, false, false, false, null),
    ADD_CLOUD("add_cloud", R.string.menu_add_cloud,
            R.drawable.ic_input_add, R.drawable.ic_input_add, null, null, null, null, null, false, false, false, null),
    DEBUG("debug", R.string.debug,
            R.drawable.icon_debug, R.drawable.icon_debug, null, null, null, null, null, false, false, false, null),
    USBSTORAGE("usb", R.string.location_usbstorage,
            R.drawable.icon_usb_storage_s, R.drawable.icon_usb_storage, UsbStorageFragment.class, UsbProvider.class, "/", "usb", null, false, true, false, "NameUp"),
    /**
     * LAST has an empty name, zero resource ids and no prefix. findByKey therefore skips it, and
     * findByName matches it only for an empty string.
     */
    LAST("", 0, 0, 0, null, null, null, null, null, false, false, false, null);

    /**
     * Filled on the first findByKey call and reused for every later lookup.
     */
    static HashMap<String, LocationType> keyMap = null;

    /**
     * Membership lists used by the is* checks. getMediaTypes and getRemoteTypes return these lists
     * directly, and because Arrays.asList builds a fixed-size list, callers cannot add or remove
     * entries.
     */
    static final List<LocationType> networkTypes = Arrays.asList(FTP, SFTP, SMB, DROPBOX, GOOGLEDRIVE, ONEDRIVE);
    static final List<LocationType> storageTypes = Arrays.asList(MAINSTORAGE, SDCARD, DOWNLOAD, SYSTEM, USBMOUNT);
    static final List<LocationType> mediaTypes = Arrays.asList(IMAGE, VIDEO, AUDIO, DOCUMENT);
    static final List<LocationType> remoteTypes = Arrays.asList(REMOTE, CLOUD);

    public static boolean isNetwork(LocationType locationType) {
        return networkTypes.contains(locationType);
    }

    public static boolean isStorage(LocationType locationType) {
        return storageTypes.contains(locationType);
    }

    public static boolean isMedia(LocationType locationType) {
        return mediaTypes.contains(locationType);
    }

    public static List<LocationType> getMediaTypes() {
        return mediaTypes;
    }

    public static List<LocationType> getRemoteTypes() {
        return remoteTypes;
    }

    /**
     * Each constant with a prefix is stored under both its prefix and its dir key; for example,
     * FTP is stored under "ftp" and "dir_ftp". When prefixes repeat, the constant declared last
     * wins. "local" would end on DOCUMENT, so it is forced to SYSTEM afterwards, while "dir_local"
     * stays on DOCUMENT. An unknown key returns null.
     */
    public static LocationType findByKey(String key) {
        if (keyMap == null) {
            keyMap = new HashMap<String, LocationType>();
            for (LocationType category : LocationType.values()) {
                if (category.getPrefix() != null) {
                    keyMap.put(category.getPrefix(), category);
                    keyMap.put(category.getDirKey(), category);
                }
            }
            keyMap.put("local", SYSTEM);
        }
        return keyMap.get(key);
    }

    /**
     * True for the five storage entries, the four media entries and NEW_FILES.
     */
    public static boolean isCategory(LocationType category) {
        return isStorage(category) || isMedia(category) || category == LocationType.NEW_FILES;
    }

    /**
     * Returns true only when the root path equals dirPath exactly and the type is IMAGE, VIDEO or
     * AUDIO. Those three use "/", so IMAGE with "/" gives true, while DOCUMENT with "/" gives
     * false. A null or empty root path logs a diagnostic line with the name, root path and storage
     * type, then returns false.
     */
    public static boolean matchesRootPath(LocationType category, String dirPath) {
        boolean result = false;
        String rootPath = category.getRootPath();
        if (TextUtils.isEmpty(rootPath)) {
            AnalyticsTracker.getInstance().logMessage("MR:" + category.getName() + " " + category.getRootPath() + " (" + StorageUtils.getStorageType() + ")");
        } else if (rootPath.equals(dirPath) && isMediaKind(category)) {
            result = true;
        }
        return result;
    }

    /**
     * Narrower than isMedia because it leaves out DOCUMENT.
     */
    public static boolean isMediaKind(LocationType category) {
        return (category == LocationType.IMAGE || category == LocationType.VIDEO || category == LocationType.AUDIO);
    }

    /**
     * Scans the constants in declaration order and compares names case-sensitively, so "FTP"
     * matches but "ftp" does not. A name with no match, including null, returns null.
     */
    public static LocationType findByName(String name) {
        LocationType result = null;
        for (LocationType type : LocationType.values()) {
            if (type.getName().equals(name)) {
                result = type;
                break;
            }
        }
        return result;
    }

    /**
     * FTP, SFTP and SMB take the display name of the saved connection for accountId from their
     * provider. Every other type returns its localized title string.
     */
    public static String getDisplayName(Context context, LocationType locationType, int accountId) {
        if (locationType == LocationType.FTP) {
            return FtpProvider.getInstance(context).getConnection(accountId).getDisplayName();
        } else if (locationType == LocationType.SFTP) {
            return SftpFileSystem.getSettings(context).getConnection(accountId).getDisplayName();
        } else if (locationType == LocationType.SMB) {
            return SmbFileSystem.getInstance(context).getConnection(accountId).getDisplayName();
        } else {
            return context.getString(locationType.getTitleResId());
        }
    }

    /**
     * Only DROPBOX, GOOGLEDRIVE and ONEDRIVE look up an account. Every other type returns null
     * without touching a provider.
     */
    public static String getAccountName(Context context, LocationType locationType, int accountId) {
        if (locationType == LocationType.DROPBOX) {
            return DropboxFileSystem.getInstance(context).getAccount(accountId).getAccountName();
        } else if (locationType == LocationType.GOOGLEDRIVE) {
            return GoogleDriveProvider.getInstance(context).getConnection(accountId).getAccountName();
        } else if (locationType == LocationType.ONEDRIVE) {
            return OneDriveProvider.getInstance(context).getConnection(accountId).getAccountName();
        } else {
            return null;
        }
    }

    /**
     * The second line of a navigation row: the account name of a cloud entry, whose data is its
     * location key. Every other entry gives null.
     */
    public static String getDescription(Context context, LocationType locationType, Object data) {
        // instanceof is false for null, so null data never reaches the provider lookup. An Integer
        // paired with a non-cloud type still ends in null through getAccountName.
        return data instanceof Integer ? getAccountName(context, locationType, (Integer) data) : null;
    }

    /**
     * True for entries built with the show-count flag, whose folders get their details loaded.
     */
    public static boolean loadsFolderInfo(LocationType locationType) {
        // Only MAINSTORAGE and SDCARD are built with this flag set.
        return locationType.showCount;
    }

    /**
     * Locked types (HOME, NEW_FILES, FTP, SFTP, SMB, DROPBOX, GOOGLEDRIVE, ONEDRIVE) are available
     * for any item. The four media types are available only when the item is a root item, and all
     * other types are not available at all.
     */
    public static boolean isAvailable(LocationType locationType, FileItem item) {
        return locationType.isLocked() || (PathUtils.isRootItem(item) && isMedia(locationType));
    }

    /**
     * Gives true for FTP, SFTP, SMB, DROPBOX and GOOGLEDRIVE.
     */
    public static boolean isWritableNetwork(LocationType locationType) {
        return isNetwork(locationType) && (locationType != LocationType.ONEDRIVE);
    }

    private final String name;
    private final int titleResId;
    private final int smallIconResId;
    private final int iconResId;
    private final Class<? extends BasePasteFragment> fragmentClass;
    private final Class<? extends AbstractSearcher> providerClass;
    /**
     * Left non-final because SDCARD and USBMOUNT replace their root path after construction.
     */
    private String rootPath;
    private LocationType parent;
    private boolean locked;
    private String prefix;
    private String defaultSortType;

    private boolean searchable;

    private boolean showCount;

    LocationType(String name,
                 int titleResId,
                 int smallIconResId,
                 int iconResId,
                 Class<? extends BasePasteFragment> fragmentClass,
                 Class<? extends AbstractSearcher> providerClass,
                 String rootPath,
                 String prefix,
                 LocationType parent,
                 boolean locked,
                 boolean searchable,
                 boolean showCount,
                 String defaultSortType) {
        this.name = name;
        this.titleResId = titleResId;
        this.smallIconResId = smallIconResId;
        this.iconResId = iconResId;
        this.rootPath = rootPath;
        this.parent = parent;
        this.locked = locked;
        this.searchable = searchable;
        this.prefix = prefix;
        this.defaultSortType = defaultSortType;
        this.fragmentClass = fragmentClass;
        this.providerClass = providerClass;
        this.showCount = showCount;
    }

    public String getName() {
        return name;
    }

    public int getTitleResId() {
        return titleResId;
    }

    /**
     * The SD card availability is checked on every call, so the icon switches to the no-card
     * variant whenever secondary storage is missing. getIconResId does the same for the large
     * icon.
     */
    public int getSmallIconResId() {
        if (this == LocationType.SDCARD && !LocalStorageManager.getInstance().isSecondaryAvailable()) {
            return R.drawable.icon_sd_no_s;
        } else
            return smallIconResId;
    }

    public int getIconResId() {
        if (this == LocationType.SDCARD && !LocalStorageManager.getInstance().isSecondaryAvailable()) {
            return R.drawable.icon_sd_no;
        } else
            return iconResId;
    }

    private boolean isLocked() {
        return locked;
    }

    public Class<? extends BasePasteFragment> getFragmentClass() {
        return fragmentClass;
    }

    public Class<? extends AbstractSearcher> getProviderClass() {
        return providerClass;
    }

    /**
     * SDCARD fills its path lazily, only while it is null and the storage path is known, and then
     * keeps it. USBMOUNT re-reads the mount path on every call. Every other type returns the path
     * fixed at construction.
     */
    public String getRootPath() {
        if (LocationType.SDCARD == this) {
            if (rootPath == null) {
                String storagePath = StorageUtils.getStoragePath();
                if (storagePath != null) {
                    rootPath = storagePath;
                }
            }
        } else if (LocationType.USBMOUNT == this) {
            // USB는 변동이 있을수 있다.
            rootPath = LocalStorageManager.getInstance().getUsbMountPath();
        }
        return rootPath;
    }

    /**
     * Unlike getRootPath, SDCARD here overwrites any existing path with the current one, logging
     * the pair first when they differ. A null storage path keeps the old value.
     */
    public void refreshRootPath() {
        if (LocationType.SDCARD == this) {
            String storagePath = StorageUtils.getStoragePath();
            if (storagePath != null) {
                if (rootPath != null && !storagePath.equals(rootPath)) {
                    AnalyticsTracker.getInstance().logMessage("GRP2:" + rootPath + ":" + storagePath);
                }
                rootPath = storagePath;
            }
        } else if (LocationType.USBMOUNT == this) {
            // USB는 변동이 있을수 있다.
            rootPath = LocalStorageManager.getInstance().getUsbMountPath();
        }
    }

    public LocationType getParent() {
        return parent;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * findByKey calls this only for constants with a prefix. For a null prefix, string
     * concatenation would give "dir_null".
     */
    public String getDirKey() {
        return "dir_" + prefix;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public String getDefaultSortType() {
        return defaultSortType;
    }

    @Override
    public String toString() {
        return name;
    }
}
