package com.onedrive.sdk.extensions;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.serializer.DefaultSerializer;
import com.onedrive.sdk.serializer.ISerializer;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) client, whose drive is a folder on this
 * machine (see LocalDrive).
 */
public class OneDriveClient implements IOneDriveClient {
    private final LocalDrive drive = new LocalDrive();
    private final ISerializer serializer = new DefaultSerializer();

    private OneDriveClient() {
    }

    @Override
    public IDriveRequestBuilder getDrive() {
        return new DriveRequestBuilder(drive);
    }

    @Override
    public ISerializer getSerializer() {
        return serializer;
    }

    /**
     * Signs in and builds the client. Sign-in is plain: the account's refresh token is kept where
     * the Microsoft-account library keeps it (preferences "com.microsoft.live", key
     * "refresh_token"); a stored token signs in silently, otherwise the account is signed in with
     * a new token. There is no login page and no Microsoft server behind it.
     */
    public static class Builder {
        private static final String TAG = "OneDriveClient";
        private IClientConfig config;

        public Builder fromConfig(IClientConfig config) {
            this.config = config;
            return this;
        }

        /** Calls back on the UI thread once signed in, or failed when the drive can't be reached. */
        public void loginAndBuildClient(Activity activity, final ICallback<IOneDriveClient> callback) {
            final java.io.File folder = LocalDrive.rootFolder();
            if (!folder.isDirectory() && !folder.mkdirs()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.failure(new ClientException("serviceNotAvailable: no drive at " + folder, null));
                    }
                });
                return;
            }
            MSAAuthenticator authenticator = config.getAuthenticator();
            SharedPreferences live = activity.getSharedPreferences("com.microsoft.live", 0);
            if (live.getString("refresh_token", null) == null) {
                Log.i(TAG, "sign-in of app " + authenticator.getClientId() + " for "
                        + Arrays.toString(authenticator.getScopes()));
                live.edit().putString("refresh_token", UUID.randomUUID().toString()).commit();
            }
            final IOneDriveClient client = new OneDriveClient();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.success(client);
                }
            });
        }
    }
}
