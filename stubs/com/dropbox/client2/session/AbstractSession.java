package com.dropbox.client2.session;

/**
 * Stand-in for the Dropbox v1 SDK's session base: the app key and the account's OAuth2 token.
 * A session without a token is unlinked, and the API refuses its calls.
 */
public abstract class AbstractSession {
    private final AppKeyPair appKeyPair;
    private String accessToken;

    protected AbstractSession(AppKeyPair appKeyPair, String accessToken) {
        if (appKeyPair == null) {
            throw new IllegalArgumentException("appKeyPair is null");
        }
        this.appKeyPair = appKeyPair;
        this.accessToken = accessToken;
    }

    public AppKeyPair getAppKeyPair() {
        return appKeyPair;
    }

    public String getOAuth2AccessToken() {
        return accessToken;
    }

    protected void setOAuth2AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isLinked() {
        return accessToken != null;
    }
}
