package com.onedrive.sdk.extensions;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.http.DefaultHttpProvider;
import com.onedrive.sdk.http.IHttpProvider;

/**
 * Stand-in for the OneDrive SDK (com.onedrive.sdk), which is not served: the client of a signed-in
 * account. The account's drive is a folder on this machine, named by the system property
 * "onedrive.stub.root" (default: "onedrive-stub" under java.io.tmpdir), made at sign-in when
 * missing; its requests are answered from that folder by DefaultHttpProvider.
 */
public class OneDriveClient implements IOneDriveClient {
    private static final String SERVICE_ROOT = "https://api.onedrive.com/v1.0";
    private static final String DRIVE_URL = SERVICE_ROOT + "/drive";

    private final IHttpProvider httpProvider;

    OneDriveClient(java.io.File driveFolder) {
        this.httpProvider = new DefaultHttpProvider(driveFolder, DRIVE_URL);
    }

    @Override
    public IDriveRequestBuilder getDrive() {
        return new DriveRequestBuilder(DRIVE_URL, this, null);
    }

    @Override
    public IHttpProvider getHttpProvider() {
        return httpProvider;
    }

    /** The folder the setting names; made when missing. */
    static java.io.File getDriveFolder() {
        java.io.File folder = new java.io.File(System.getProperty("onedrive.stub.root",
                new java.io.File(System.getProperty("java.io.tmpdir"), "onedrive-stub").getPath())).getAbsoluteFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new ClientException("generalException: the drive folder can't be made: " + folder, null);
        }
        return folder;
    }

    /**
     * Builds a client by signing in: silently with a kept token, else interactively (which the
     * stand-in's authenticator approves at once).
     */
    public static class Builder {
        private IClientConfig config;

        public Builder fromConfig(IClientConfig config) {
            this.config = config;
            return this;
        }

        /** Signs in; the callback hears the client, or the failure, on the main thread. */
        public void loginAndBuildClient(final Activity activity, final ICallback<IOneDriveClient> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    IOneDriveClient client;
                    try {
                        IAuthenticator authenticator = config.getAuthenticator();
                        authenticator.init(activity);
                        if (authenticator.loginSilent() == null) {
                            authenticator.login(null);
                        }
                        client = new OneDriveClient(getDriveFolder());
                    } catch (ClientException e) {
                        callback.failure(e);
                        return;
                    }
                    callback.success(client);
                }
            });
        }
    }
}
