// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi

import com.obvetix.regiocastapi.model.auth.ApiError

/** Answer of an account call, on the main thread. */
interface ApiCallback<T> {
    fun onSuccess(result: T?)

    fun onError(error: ApiError?) {
    }
}
