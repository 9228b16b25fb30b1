package com.obvetix.radiolikemee.ui.registration

import com.obvetix.regiocastapi.model.auth.ApiError

/** A failed login: the server's error (code and message) and the credentials that were tried. */
class AuthFailure(val error: ApiError?, val email: String?, val password: String?)
