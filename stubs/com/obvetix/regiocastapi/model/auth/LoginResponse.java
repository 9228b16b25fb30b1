// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model.auth;

/** Answer of a login or refresh: the tokens and the profile. */
public class LoginResponse extends com.obvetix.regiocastapi.model.account.ProfileResult {
    private String accessToken;
    private String refreshToken;
    private String sessionToken;

    public String getAccessToken() {
        return accessToken;
    }
    public String getRefreshToken() {
        return refreshToken;
    }
    public String getSessionToken() {
        return sessionToken;
    }
}
