// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
// The account models under the names this package gives them.
package com.obvetix.regiocastapi.model.auth

typealias ApiError = com.obvetix.regiocastapi.model.account.ApiError
typealias ContentRequest = com.obvetix.regiocastapi.model.account.ContentRequest
typealias ProfileResult = com.obvetix.regiocastapi.model.account.ProfileResult
typealias ProfileResponseData = com.obvetix.regiocastapi.model.profile.ProfileResponseData
typealias ProfileField = com.obvetix.regiocastapi.model.profile.ProfileField
typealias RegistrationFieldInfo = com.obvetix.regiocastapi.model.user.RegistrationFieldInfo
typealias RegistrationRequest = com.obvetix.regiocastapi.model.user.RegistrationRequest

class EmailCodeRequest(val code: String, val email: String)
