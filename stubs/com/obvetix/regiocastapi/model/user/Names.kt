// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model.user

typealias ContentRequest = com.obvetix.regiocastapi.model.account.ContentRequest
typealias ContentResponse = com.obvetix.regiocastapi.model.auth.ContentResponse
typealias RequestError = com.obvetix.regiocastapi.model.account.ApiError
