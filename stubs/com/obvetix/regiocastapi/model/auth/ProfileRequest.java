// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model.auth;

/** Answer of the account calls that return no profile. */
public class ProfileRequest {
}
