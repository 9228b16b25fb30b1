package com.obvetix.radiolikemee.model

/**
 * E-mail and password handed through the login flow. confirm is true when the pair comes back from
 * the "confirm your account" dialog, so the account is confirmed by e-mail code before logging in.
 */
data class LoginCredentials(val email: String, val password: String, val confirm: Boolean = false)
