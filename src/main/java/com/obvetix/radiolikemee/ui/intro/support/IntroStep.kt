package com.obvetix.radiolikemee.ui.intro.support

/** The intro pages; each has its own buttons (see PermissionFragment). */
enum class IntroStep {
    WELCOME,
    DATA_PRIVACY,
    LOCATION
}
