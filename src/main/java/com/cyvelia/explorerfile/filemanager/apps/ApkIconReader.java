package com.cyvelia.explorerfile.filemanager.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.cyvelia.explorerfile.filemanager.BackupPaths;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.async.PriorityAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide source of the app manager's lists: installed apps per tab, backed-up APKs, their
 * labels (cached by package and update time) and their icons, served by URI to the image loader.
 */
public class ApkIconReader {
    /**
     * Folder the app manager copies APKs into.
     */
    public static final String BACKUP_DIR = BackupPaths.backupDir + "/apps";

    private static ApkIconReader instance;

    private final Context context;
    private final PackageManager packageManager;
    /**
     * Labels by package name, so a reload skips loading the labels of unchanged packages.
     */
    private final HashMap<String, CacheEntry> labelCache = new HashMap<String, CacheEntry>();
    /**
     * The last list loaded for each tab, by tab key.
     */
    private final HashMap<String, List<AppEntry>> lists = new HashMap<String, List<AppEntry>>();

    private ApkIconReader(Context context) {
        this.context = context.getApplicationContext();
        this.packageManager = this.context.getPackageManager();
    }

    public static synchronized ApkIconReader getInstance(Context context) {
        if (instance == null) {
            instance = new ApkIconReader(context);
        }
        return instance;
    }

    /**
     * The icon of the APK file at path as a PNG stream, or null when the file is not a readable
     * package.
     */
    public static InputStream readIcon(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        return toStream(new AppEntry(pm, info, new File(path)).getIcon());
    }

    private static InputStream toStream(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = Math.max(drawable.getIntrinsicWidth(), 1);
            int height = Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * "apps://" URI of the app's APK file, the key of its icon in the thumbnail caches.
     */
    public String getIconUri(AppEntry entry) {
        return new Uri.Builder().scheme(LocationType.APP.getPrefix()).authority("")
                .path(entry.getFile().getAbsolutePath()).build().toString();
    }

    /**
     * Icon for a URI from getIconUri: an installed app's icon from the package manager, else the
     * icon read from the APK file.
     */
    public InputStream openIconStream(Uri uri) {
        String path = uri.getPath();
        AppEntry installed = null;
        synchronized (this) {
            List<AppEntry> all = lists.get("APPS_ALL");
            if (all != null) {
                for (AppEntry entry : all) {
                    if (entry.getFile().getAbsolutePath().equals(path)) {
                        installed = entry;
                        break;
                    }
                }
            }
        }
        return installed != null ? toStream(installed.getIcon()) : readIcon(context, path);
    }

    /**
     * Number of installed apps; system apps count only when showHidden is set.
     */
    public int getCount(boolean showHidden) {
        return listInstalled(showHidden).size();
    }

    /**
     * Total APK size of the apps getCount counts.
     */
    public long getSize(boolean showHidden) {
        long size = 0;
        for (AppEntry entry : listInstalled(showHidden)) {
            size += entry.getSize();
        }
        return size;
    }

    private List<AppEntry> listInstalled(boolean withSystemApps) {
        List<AppEntry> apps = new ArrayList<AppEntry>();
        for (PackageInfo info : packageManager.getInstalledPackages(0)) {
            if (info.applicationInfo == null) {
                continue;
            }
            AppEntry entry = new AppEntry(packageManager, info);
            if (withSystemApps || entry.isUserInstalled()) {
                apps.add(entry);
            }
        }
        return apps;
    }

    /**
     * Whether a list of the tab was loaded before.
     */
    public synchronized boolean hasCache(String tab) {
        return lists.containsKey(tab);
    }

    /**
     * Whether no full app list has been loaded yet, so a LoadTask should fill the caches.
     */
    public synchronized boolean needsRefresh() {
        return !lists.containsKey("APPS_ALL");
    }

    /**
     * The installed apps of a tab, with labels: "APPS_DOWNLOADED" holds the user-installed apps,
     * "APPS_ALL" every app. The list returned is the caller's to sort.
     */
    public List<AppEntry> loadApps(String tab) {
        List<AppEntry> apps = listInstalled(!"APPS_DOWNLOADED".equals(tab));
        synchronized (this) {
            for (AppEntry entry : apps) {
                if (entry.loadLabel(labelCache)) {
                    labelCache.put(entry.getPackageName(), new CacheEntry(entry.getLabel(), entry.getLastUpdateTime()));
                }
            }
            lists.put(tab, apps);
        }
        return new ArrayList<AppEntry>(apps);
    }

    /**
     * The APKs in BACKUP_DIR that can be read as packages.
     */
    public List<AppEntry> loadBackedUpApps() {
        List<AppEntry> apps = new ArrayList<AppEntry>();
        File[] files = new File(BACKUP_DIR).listFiles(new ApkFileFilter(this));
        if (files == null) {
            return apps;
        }
        for (File file : files) {
            PackageInfo info = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
            if (info != null && info.applicationInfo != null) {
                AppEntry entry = new AppEntry(packageManager, info, file);
                entry.loadLabel(null);
                apps.add(entry);
            }
        }
        return apps;
    }

    /**
     * A cached label with the update time of the package it was read from.
     */
    public static class CacheEntry {
        private final String label;
        private final long lastUpdateTime;

        CacheEntry(String label, long lastUpdateTime) {
            this.label = label;
            this.lastUpdateTime = lastUpdateTime;
        }

        public String getLabel() {
            return label;
        }

        public long getLastUpdateTime() {
            return lastUpdateTime;
        }
    }

    /**
     * Loads every installed app with its label in the background, filling the caches.
     */
    public static class LoadTask extends PriorityAsyncTask<Void, Void, Void> {
        private final Context context;

        public LoadTask(Context context) {
            super(PriorityAsyncTask.Priority.LOW);
            this.context = context.getApplicationContext();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ApkIconReader.getInstance(context).loadApps("APPS_ALL");
            return null;
        }
    }
}
