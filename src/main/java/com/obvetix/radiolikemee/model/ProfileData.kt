package com.obvetix.radiolikemee.model

/** The profile as last loaded or saved; the profile screen compares the form with it to find changes. */
class ProfileData(
    val genderCode: String?,
    val firstName: String?,
    val lastName: String?,
    var email: String?,
    val phone: String?,
    val street: String?,
    val zip: String?,
    val birthday: String?,
    val city: String?,
    val isNewsletter: Boolean,
)
