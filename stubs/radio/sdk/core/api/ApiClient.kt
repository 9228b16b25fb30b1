// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package radio.sdk.core.api

typealias ApiClient = com.obvetix.regiocastapi.RegiocastApi
