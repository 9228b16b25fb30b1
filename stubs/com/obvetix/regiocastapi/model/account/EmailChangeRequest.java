// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model.account;

public class EmailChangeRequest extends com.obvetix.regiocastapi.model.auth.EmailRequest {
    public EmailChangeRequest(String email) {
        super(email);
    }
}
