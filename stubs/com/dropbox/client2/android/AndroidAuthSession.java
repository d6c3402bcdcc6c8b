package com.dropbox.client2.android;

import android.content.Context;
import android.util.Log;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AppKeyPair;

import java.util.UUID;

/**
 * Stand-in for the Dropbox v1 SDK's Android session. Sign-in is plain: starting it stands for the
 * user approving the app, and finishing it gives the session a new token. There is no browser
 * step and no Dropbox server behind it.
 */
public class AndroidAuthSession extends AbstractSession {
    private static final String TAG = "AndroidAuthSession";
    private boolean authStarted;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        super(appKeyPair, null);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, String accessToken) {
        super(appKeyPair, accessToken);
    }

    public void startOAuth2Authentication(Context context) {
        authStarted = true;
        Log.i(TAG, "sign-in for app key " + getAppKeyPair().key + " from " + context.getPackageName());
    }

    /** True once sign-in has been started and not yet finished. */
    public boolean authenticationSuccessful() {
        return authStarted;
    }

    /** Links the session to the account with a new token. */
    public void finishAuthentication() {
        if (!authStarted) {
            throw new IllegalStateException("sign-in was not started");
        }
        authStarted = false;
        setOAuth2AccessToken(UUID.randomUUID().toString());
    }
}
