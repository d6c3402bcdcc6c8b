/*
 * Runs start-up wiring once per process and exposes the running instance. onCreate calls XavierAPI
 * init and start and records itself for getInstance. It then sets up analytics, preferences and
 * the tracker's Context. Finally it registers package and connectivity receivers and starts the
 * local storage and storage analysis helpers. It also holds a path-change listener list that
 * callers add to and remove from.
 */
package com.cyvelia.explorerfile.filemanager;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.cyvelia.explorerfile.filemanager.i.PathChangeListener;
import com.cyvelia.explorerfile.filemanager.j.NetworkChangeReceiver;
import com.cyvelia.explorerfile.filemanager.j.NetworkMonitor;
import com.cyvelia.explorerfile.filemanager.preferences.AppPreferences;
import com.cyvelia.explorerfile.filemanager.storage2.LocalStorageManager;

import java.util.ArrayList;
import java.util.List;

import xavier.lib.XavierAPI;

public class FileManagerApp extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the application is created.
     */
    static FileManagerApp instance;
    List<PathChangeListener> listeners;

    public static FileManagerApp getInstance() {
        return instance;
    }


    public static void logError(String msg) {
        Log.e("FileManager", msg);
    }

    public static void logDebug(String msg) {
        Log.d("FileManager", msg);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        initXavier();
        instance = this;
        
        // init(this) runs before the logEvent calls that go through getInstance().
        AnalyticsLogger.init(this);
        
        AnalyticsLogger.getInstance().logEvent("com.github.mjdev.libaums");
        AnalyticsLogger.getInstance().logEvent("com.android.ex.photo");
        AnalyticsLogger.getInstance().logEvent("android.support.v7");
        AnalyticsLogger.getInstance().logEvent("android.support.v4");
        AnalyticsLogger.getInstance().logEvent("com.example.android.uamp");
        AppPreferences.initialize(this);
        // Gives the tracker the Context that its screen bundle reads; this must come before any
        // trackScreen call.
        AnalyticsTracker.getInstance().setContext(this);
        // Replaces any list that addListener created before onCreate.
        listeners = new ArrayList<PathChangeListener>();
        registerPackageReceiver();
        LocalStorageManager.getInstance().init();
        // Seeds the monitor with the current network state before the receiver is registered, so a
        // value exists before any connectivity broadcast arrives.
        NetworkMonitor.getInstance().setNetworkInfo(NetworkMonitor.getInstance().getActiveNetworkInfo(getApplicationContext()));
        getApplicationContext().registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        StorageAnalyzer.getInstance().init(getApplicationContext());
    }

    private void registerPackageReceiver() {
        final PackageChangeReceiver packageReceiver = new PackageChangeReceiver(this);
        final IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: URIs, so the filter matches them only with this data
        // scheme.
        packageFilter.addDataScheme("package");
        getApplicationContext().registerReceiver(packageReceiver, packageFilter);
    }

    /**
     * listeners for Path Changes
     */
    public void addListener(PathChangeListener listener) {
        // Creates the list lazily; removeListener ignores calls while the list is null.
        if (listeners == null) {
            listeners = new ArrayList<PathChangeListener>();
        }
        this.listeners.add(listener);
    }

    public void removeListener(PathChangeListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }
    
    protected void initXavier() {
        XavierAPI.init(this);
        XavierAPI.start(this);
    }
}
