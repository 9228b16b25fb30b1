// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model.auth;

/** Answer of a profile update: the profile as now stored. */
public class ContentResponse extends com.obvetix.regiocastapi.model.account.ProfileResult {
}
