// Stand-in for the Facebook SDK's LoginManager: with no Facebook token there is nothing to log out of.
package com.facebook.login;

public final class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
