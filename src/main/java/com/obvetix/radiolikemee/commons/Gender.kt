/*
 * Maps stored gender strings to a one-letter code and a title string resource; fromValue returns
 * null for null or any unlisted string and matches case exactly.
 */
package com.obvetix.radiolikemee.commons

import de.antennemv.extra.R

enum class Gender(val value: String, val code: String, val titleRes: Int) {

    MALE("male", "m", R.string.title_mr),
    FEMALE("female", "f", R.string.title_mrs),
    OTHER("other", "o", R.string.title_other);

    companion object {
        fun fromValue(value: String?): Gender? {
            return when (value) {
                "male" -> MALE
                "female" -> FEMALE
                "other" -> OTHER
                else -> null
            }
        }
    }
}
