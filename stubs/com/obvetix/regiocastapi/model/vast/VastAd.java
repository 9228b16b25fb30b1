// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model.vast;

/** An ad that a VAST document describes; the app reads none of its parts. */
public class VastAd {
}
