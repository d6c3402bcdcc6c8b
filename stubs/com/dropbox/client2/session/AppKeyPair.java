package com.dropbox.client2.session;

/**
 * Stand-in for the Dropbox v1 SDK's app key and secret.
 */
public class AppKeyPair {
    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
