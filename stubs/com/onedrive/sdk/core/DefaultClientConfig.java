package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;

/**
 * Stand-in for the OneDrive SDK's DefaultClientConfig (com.onedrive.sdk is not served).
 */
public abstract class DefaultClientConfig implements IClientConfig {

    /** A configuration that signs in with the given authenticator. */
    public static IClientConfig createWithAuthenticator(final IAuthenticator authenticator) {
        return new DefaultClientConfig() {
            @Override
            public IAuthenticator getAuthenticator() {
                return authenticator;
            }
        };
    }
}
