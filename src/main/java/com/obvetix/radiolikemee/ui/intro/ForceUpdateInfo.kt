package com.obvetix.radiolikemee.ui.intro

/** An update to offer: hard (required, can't be skipped) or not, and the update page's URL. */
data class ForceUpdateInfo(val hardUpdate: Boolean, val message: String)
