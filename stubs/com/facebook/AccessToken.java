// Stand-in for the Facebook SDK's access token: there is no Facebook login here, so there is never
// a current token (the user is not logged in through Facebook).
package com.facebook;

public final class AccessToken {

    private final String token;

    private AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public static boolean isCurrentAccessTokenActive() {
        return getCurrentAccessToken() != null;
    }
}
