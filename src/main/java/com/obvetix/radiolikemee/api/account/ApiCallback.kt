package com.obvetix.radiolikemee.api.account

import com.obvetix.radiolikemee.api.ApiService

/**
 * ApiService.Callback under the name the home screen uses.
 */
interface ApiCallback<T> : ApiService.Callback<T>
