package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.MSAAuthenticator;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) client configuration.
 */
public interface IClientConfig {
    MSAAuthenticator getAuthenticator();
}
