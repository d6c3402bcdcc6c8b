/*
 * Holds only the authenticator; the SDK's config also supplies executors, an HTTP provider, a
 * logger and a serializer.
 */
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.MSAAuthenticator;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) configuration made from an authenticator.
 */
public class DefaultClientConfig implements IClientConfig {
    private final MSAAuthenticator authenticator;

    private DefaultClientConfig(MSAAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    public static IClientConfig createWithAuthenticator(MSAAuthenticator authenticator) {
        return new DefaultClientConfig(authenticator);
    }

    @Override
    public MSAAuthenticator getAuthenticator() {
        return authenticator;
    }
}
