package com.obvetix.radiolikemee.ui.tasks

/** What the complete-profile screen asks of the activity that hosts it. */
interface TasksCallbacks {
    /** The profile was saved: the task is done and the user stays logged in. */
    fun onSaveAndLogin()

    /** The user leaves the task by logging out. */
    fun onLogoutAndContinue()
}
