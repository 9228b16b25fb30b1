package com.obvetix.radiolikemee.commons

/** Picks the branch for the HTTP status of an answer. */
object ResultHandler {

    /** 200 runs onSuccess; any other status runs onOther with false (no newsletter step). */
    fun handle(status: Int, onSuccess: () -> Unit, onOther: (Boolean) -> Unit) {
        if (status == 200) onSuccess() else onOther(false)
    }
}
