// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model.auth;

public class PasswordResetRequest {
    private String code;
    private String email;
    private String password;

    public PasswordResetRequest(String code, String email, String password) {
        this.code = code;
        this.email = email;
        this.password = password;
    }
}
