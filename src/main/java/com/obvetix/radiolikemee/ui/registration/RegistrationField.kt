package com.obvetix.radiolikemee.ui.registration

/**
 * The form fields the server's field list names (ProfileField / RegistrationFieldInfo getName()),
 * each with the name it has there.
 */
enum class RegistrationField(val fieldName: String) {
    FIRST_NAME("firstName"),
    LAST_NAME("lastName"),
    EMAIL("email"),
    PHONE("phone"),
    ADDRESS("address"),
    ZIP("zip"),
    CITY("city"),
    BIRTHDAY("birthday"),
    GENDER("gender");
}
