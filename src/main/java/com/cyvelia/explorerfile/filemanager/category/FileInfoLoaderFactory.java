package com.cyvelia.explorerfile.filemanager.category;

import com.cyvelia.explorerfile.filemanager.FileManagerApp;
import com.cyvelia.explorerfile.filemanager.LocationType;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Gives out the FileSource of a location. Every caller of one location (type and key) gets the
 * same source, so a connection made by a list is used by its dialogs and thumbnails too; a source
 * whose users have all let go is forgotten, and the next call builds a new one.
 */
public class FileInfoLoaderFactory {

    private static final HashMap<String, FileSource> sources = new HashMap<String, FileSource>();

    private static String keyOf(LocationType type, int key) {
        return type.name() + ":" + key;
    }

    public static synchronized FileSource create(LocationType type, int key) {
        FileSource source = sources.get(keyOf(type, key));
        if (source == null) {
            source = new FileSource(newFileSystem(type, key), type, key);
            sources.put(keyOf(type, key), source);
        }
        return source;
    }

    /**
     * The source of the local storage that holds the file: main storage, SD card or a mounted USB
     * drive, else the whole file system.
     */
    public static FileSource create(File file) {
        String path = file.getAbsolutePath();
        LocationType found = LocationType.SYSTEM;
        String foundRoot = "";
        for (LocationType type : new LocationType[]{LocationType.MAINSTORAGE, LocationType.SDCARD, LocationType.USBMOUNT}) {
            String root = type.getRootPath();
            if (root != null && root.length() > foundRoot.length()
                    && (path.equals(root) || path.startsWith(PathUtils.withTrailingSeparator(root)))) {
                found = type;
                foundRoot = root;
            }
        }
        return create(found, 0);
    }

    /**
     * A new source that shows the inside of an archive; it takes the place of the location's
     * earlier source.
     */
    public static synchronized FileSource create(LocationType type, int key, File archive, boolean isTemp) throws IOException {
        ArchiveProvider provider = (ArchiveProvider) newFileSystem(type, key);
        provider.openArchive(archive, isTemp);
        FileSource source = new FileSource(provider, type, key);
        sources.put(keyOf(type, key), source);
        return source;
    }

    static synchronized void forget(FileSource source) {
        String key = keyOf(source.getLocationType(), source.getLocationKey());
        if (sources.get(key) == source) {
            sources.remove(key);
        }
    }

    private static AbstractSearcher newFileSystem(LocationType type, int key) {
        AbstractSearcher fileSystem;
        try {
            fileSystem = type.getProviderClass().newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        fileSystem.configure(FileManagerApp.getInstance().getApplicationContext(), type, key);
        return fileSystem;
    }
}
