// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model.account;

/** The account calls' error; the same as the content calls'. */
public class ApiError extends com.obvetix.regiocastapi.model.ApiError {
    public ApiError(int code, String message) {
        super(code, message);
    }
}
