package com.obvetix.radiolikemee.ui.registration

import android.app.Activity
import androidx.lifecycle.LiveData
import com.obvetix.radiolikemee.model.LoginCredentials
import com.obvetix.regiocastapi.model.user.RegistrationFieldInfo

/**
 * The login flow of RegisterActivity: the screens' navigation events (LiveData the activity
 * observes), the commands the screens send, and the login itself.
 */
interface LoginFlowViewModel {
    /** Outcome of a login: status is the HTTP status of the answer (200 = logged in). */
    class LoginResult(val status: Int)

    // events
    fun finishRegistration(): LiveData<Boolean>
    fun progressVisible(): LiveData<Boolean>
    fun showMailCode(): LiveData<LoginCredentials>
    fun popBackStack(): LiveData<Unit>
    fun credentials(): LiveData<LoginCredentials>
    fun showSelectTitle(): LiveData<String>
    fun showRegister(): LiveData<Unit>
    fun actionBarVisible(): LiveData<Boolean>
    fun showPrivacy(): LiveData<Unit>
    fun showForgotPassword(): LiveData<Unit>
    fun navigateBack(): LiveData<Unit>
    fun loginResult(): LiveData<LoginResult>
    fun authFailure(): LiveData<AuthFailure?>
    fun getRegistrationFields(): LiveData<List<RegistrationFieldInfo>>

    // commands
    fun setCredentials(credentials: LoginCredentials)
    fun openRegister()
    fun openForgotPassword()
    fun showPrivacyPolicy()
    fun setTitle(label: String)
    fun setProgressVisible(visible: Boolean)
    fun setNewsletter(newsletter: Boolean)
    fun confirmAccount(credentials: LoginCredentials)
    fun loadRegistrationFields(activity: Activity)
    fun login(credentials: LoginCredentials, activity: Activity)
}
