// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model.auth;

public class EmailRequest {
    private String email;

    public EmailRequest(String email) {
        this.email = email;
    }
}
