// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package regiocast.api.client

typealias RegiocastApi = com.obvetix.regiocastapi.RegiocastApi
