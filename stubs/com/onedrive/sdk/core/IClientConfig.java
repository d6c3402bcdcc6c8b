package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;

/**
 * Stand-in for the OneDrive SDK's IClientConfig (com.onedrive.sdk is not served): what a client is
 * built from, here only its authenticator.
 */
public interface IClientConfig {
    IAuthenticator getAuthenticator();
}
