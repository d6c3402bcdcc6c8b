/*
 * Keeps the last seen network type and state in one shared instance and answers connection
 * questions from them. A caller reads the active network with getActiveNetworkInfo and stores it
 * through setNetworkInfo; the is... checks then only read the stored values. Registered PathSource
 * objects are asked for their paths in notifyListeners, which collects them as pending paths that
 * callers clear one at a time with removePendingPath until hasPendingPaths turns false.
 */
package com.cyvelia.explorerfile.filemanager.j;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvelia.explorerfile.filemanager.i.PathSource;

import java.util.ArrayList;
import java.util.List;

public class NetworkMonitor {
    /**
     * Type stored when setNetworkInfo gets null; isConnected reports false for it.
     */
    private static int NO_TYPE = -1;

    private static NetworkMonitor instance;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    /**
     * Until setNetworkInfo is first called, type is 0 and state is null, so isConnected and
     * isWifiConnected both return false.
     */
    private int type;
    private NetworkInfo.State state;
    private List<PathSource> listeners = new ArrayList<PathSource>();
    private List<String> pendingPaths = new ArrayList<String>();

    private NetworkMonitor() {
    }

    /**
     * Returns null both when the system reports no active network and when the query throws
     * SecurityException, so callers cannot tell the two cases apart.
     */
    public NetworkInfo getActiveNetworkInfo(final Context context) {
        NetworkInfo info = null;
        try {
            final ConnectivityManager connectivityManager =
                    (ConnectivityManager)context.getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            info = connectivityManager.getActiveNetworkInfo();
        }
        catch (final SecurityException e) {
        }
        return info;
    }

    /**
     * A null info resets to NO_TYPE with no state, which makes every connection check false.
     */
    public void setNetworkInfo(NetworkInfo info) {
        if (info == null) {
            this.type = NO_TYPE;
            this.state = null;
        }
        else {
            this.type = info.getType();
            this.state = info.getState();
        }
    }

    public int getType() {
        return type;
    }

    /**
     * CONNECTING counts as well, so this can be true before the link carries data.
     */
    public boolean isConnected() {
        return type != NO_TYPE &&
               (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING);
    }

    /**
     * Same state rule as isConnected, but only when the stored type is 1.
     */
    public boolean isWifiConnected() {
        return type == 1 &&
               (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING);
    }

    public boolean isType(int type) {
        return this.type == type;
    }

    public void addListener(PathSource pathSource) {
        listeners.add(pathSource);
    }

    public void removeListener(PathSource pathSource) {
        listeners.remove(pathSource);
    }

    /**
     * Records each listener's path as pending and tells the listener its path was used.
     */
    public void notifyListeners(Context context) {
        // With no listeners the earlier pending paths are kept; otherwise they are replaced by the
        // current listeners' paths in registration order, duplicates included.
        if (listeners.size() > 0) {
            pendingPaths.clear();
            for (PathSource listener : listeners) {
                pendingPaths.add(listener.getPath());
                listener.onPathUsed();
            }
        }
    }

    /**
     * Removes only the first equal entry, so a path added twice needs two calls.
     */
    public void removePendingPath(String path) {
        pendingPaths.remove(path);
    }

    /**
     * Returns true if any pending paths remain.
     */
    public boolean hasPendingPaths() {
        return pendingPaths.size() > 0;
    }
}
