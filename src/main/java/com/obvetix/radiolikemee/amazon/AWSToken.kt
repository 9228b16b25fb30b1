package com.obvetix.radiolikemee.amazon

/** Tokens recovered from a legacy login: the access (id) token and the refresh authorization. */
class AWSToken(val accessToken: String?, val refreshToken: String?)
