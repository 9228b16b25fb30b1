// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model.response

typealias ApiError = com.obvetix.regiocastapi.model.account.ApiError
typealias ErrorResponse = com.obvetix.regiocastapi.model.account.ApiError
typealias ContentResponse = com.obvetix.regiocastapi.model.auth.ContentResponse
typealias ProfileResult = com.obvetix.regiocastapi.model.account.ProfileResult
