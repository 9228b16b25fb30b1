// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model.account

/**
 * A profile update: only the fields that are not null are sent and changed. subscriptions is the
 * full map of favourite station ids.
 */
class ContentRequest(
    val street: String? = null,
    val birthday: String? = null,
    val city: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val zip: String? = null,
    val phone: String? = null,
    val consent: Consent? = null,
    val subscriptions: Map<String, String>? = null,
    val gender: String? = null,
)
