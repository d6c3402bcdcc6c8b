package com.onedrive.sdk.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the OneDrive SDK's Microsoft account authenticator (com.onedrive.sdk is not served).
 * Sign-in is plain: there is no sign-in page and no Microsoft server behind it. A silent sign-in
 * succeeds when a refresh token is kept; an interactive one stands for the user approving the app
 * and keeps a new token. The token is kept where the real SDK keeps it: "refresh_token" in the
 * "com.microsoft.live" preferences.
 */
public abstract class MSAAuthenticator implements IAuthenticator {
    private static final String TAG = "MSAAuthenticator";
    private static final String PREFERENCES = "com.microsoft.live";
    private static final String REFRESH_TOKEN = "refresh_token";

    private Context context;

    public abstract String getClientId();

    public abstract String[] getScopes();

    @Override
    public void init(Activity activity) {
        context = activity.getApplicationContext();
    }

    @Override
    public String loginSilent() {
        return getPreferences().getString(REFRESH_TOKEN, null);
    }

    @Override
    public String login(String emailAddressHint) {
        Log.i(TAG, "sign-in for client id " + getClientId() + ", scopes " + Arrays.toString(getScopes()));
        String refreshToken = UUID.randomUUID().toString();
        getPreferences().edit().putString(REFRESH_TOKEN, refreshToken).commit();
        return refreshToken;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
