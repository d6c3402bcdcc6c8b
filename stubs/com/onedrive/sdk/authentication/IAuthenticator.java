package com.onedrive.sdk.authentication;

import android.app.Activity;

/**
 * Stand-in for the OneDrive SDK's IAuthenticator (com.onedrive.sdk is not served). Unlike the SDK's,
 * init takes only the activity and the logins answer the account's refresh token, as the stand-in
 * has no executors, HTTP provider or account info to pass.
 */
public interface IAuthenticator {
    /** Binds the authenticator to the activity that signs in. */
    void init(Activity activity);

    /** Signs in with the token kept from the last sign-in; null when there is none. */
    String loginSilent();

    /** Signs in as the user would in the sign-in page. */
    String login(String emailAddressHint);
}
