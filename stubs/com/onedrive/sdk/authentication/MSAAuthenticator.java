package com.onedrive.sdk.authentication;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) Microsoft-account authenticator: the app
 * names its client id and the scopes it asks for.
 */
public abstract class MSAAuthenticator {
    public abstract String getClientId();

    public abstract String[] getScopes();
}
