/*
 * Keeps one MutableLiveData per event of LoginFlowViewModel, exposed read-only through the
 * interface getters. Commands set these values with setValue, so they must run on the main thread,
 * and the three backend calls set them in their callbacks. confirmAccount and login show the
 * progress event before the request and hide it when their callback arrives. The newsletter flag
 * decides which event a successful login produces, so setNewsletter must come before login to take
 * effect.
 */
package com.obvetix.radiolikemee.ui.registration

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvetix.radiolikemee.api.ApiService
import com.obvetix.radiolikemee.commons.UserPreferences
import com.obvetix.radiolikemee.model.LoginCredentials
import com.obvetix.regiocastapi.model.auth.ApiError
import com.obvetix.regiocastapi.model.auth.LoginResponse
import com.obvetix.regiocastapi.model.auth.ProfileRequest
import com.obvetix.regiocastapi.model.user.RegistrationFieldInfo

/**
 * The one view model of RegisterActivity (its login flow and its login). Events are LiveData; an
 * event the activity shows once (a screen, a login result) is a fresh value each time.
 */
class LoginViewModel(application: Application) : AndroidViewModel(application), LoginFlowViewModel {

    /**
     * Set true only by a successful login after a ticked newsletter choice.
     */
    private val finishRegistration = MutableLiveData<Boolean>()
    private val progressVisible = MutableLiveData<Boolean>()
    private val showMailCode = MutableLiveData<LoginCredentials>()
    private val popBackStack = MutableLiveData<Unit>()
    private val credentials = MutableLiveData<LoginCredentials>()
    private val showSelectTitle = MutableLiveData<String>()
    private val showRegister = MutableLiveData<Unit>()
    private val actionBarVisible = MutableLiveData<Boolean>()
    private val showPrivacy = MutableLiveData<Unit>()
    private val showForgotPassword = MutableLiveData<Unit>()
    private val navigateBack = MutableLiveData<Unit>()
    private val loginResult = MutableLiveData<LoginFlowViewModel.LoginResult>()
    /**
     * Set by both confirmAccount (without credentials) and login (with the credentials that were
     * tried).
     */
    private val authFailure = MutableLiveData<AuthFailure?>()
    private val registrationFields = MutableLiveData<List<RegistrationFieldInfo>>()
    /**
     * Written only by setNewsletter, and kept for every later login of this model.
     */
    private var newsletter = false

    override fun finishRegistration(): LiveData<Boolean> = finishRegistration
    override fun progressVisible(): LiveData<Boolean> = progressVisible
    override fun showMailCode(): LiveData<LoginCredentials> = showMailCode
    override fun popBackStack(): LiveData<Unit> = popBackStack
    override fun credentials(): LiveData<LoginCredentials> = credentials
    override fun showSelectTitle(): LiveData<String> = showSelectTitle
    override fun showRegister(): LiveData<Unit> = showRegister
    override fun actionBarVisible(): LiveData<Boolean> = actionBarVisible
    override fun showPrivacy(): LiveData<Unit> = showPrivacy
    override fun showForgotPassword(): LiveData<Unit> = showForgotPassword
    override fun navigateBack(): LiveData<Unit> = navigateBack
    override fun loginResult(): LiveData<LoginFlowViewModel.LoginResult> = loginResult
    override fun authFailure(): LiveData<AuthFailure?> = authFailure
    override fun getRegistrationFields(): LiveData<List<RegistrationFieldInfo>> = registrationFields

    /**
     * Only publishes the credentials; this does not log in.
     */
    override fun setCredentials(credentials: LoginCredentials) {
        this.credentials.value = credentials
    }

    override fun openRegister() {
        // setValue notifies observers on each call, so the same Unit value opens the screen again.
        showRegister.value = Unit
    }

    override fun openForgotPassword() {
        showForgotPassword.value = Unit
    }

    override fun showPrivacyPolicy() {
        showPrivacy.value = Unit
    }

    override fun setTitle(label: String) {
        showSelectTitle.value = label
    }

    override fun setProgressVisible(visible: Boolean) {
        progressVisible.value = visible
    }

    /**
     * The registration form's newsletter choice. Ticked, the registration's login finishes the flow
     * with the newsletter step (finishRegistration) instead of the complete-profile task.
     */
    override fun setNewsletter(newsletter: Boolean) {
        this.newsletter = newsletter
    }

    /**
     * Mails a confirmation code to the account's address, then opens the code screen. The address is
     * kept, so that a later start asks for its code (the intro's pending registration).
     */
    override fun confirmAccount(credentials: LoginCredentials) {
        progressVisible.value = true
        ApiService.obtain(getApplication()).sendEmailCode(credentials.email, object : ApiService.Callback<ProfileRequest> {
            override fun onResult(result: ProfileRequest?, error: ApiError?) {
                // Hidden before the outcome is handled, whether the request succeeded or not.
                progressVisible.value = false
                if (result != null) {
                    // Only a successful request stores the address; a failure leaves any earlier
                    // stored address as it was.
                    UserPreferences.getInstance(getApplication()).setVerificationEmail(credentials.email)
                    showMailCode.value = credentials
                } else {
                    // No email or password here, since no login was tried.
                    authFailure.value = AuthFailure(error, null, null)
                }
            }
        })
    }

    /**
     * Publishes loadStationList's result as the registration fields. There is no progress or
     * failure event, and a null result leaves the previous fields in place.
     */
    override fun loadRegistrationFields(activity: Activity) {
        ApiService.obtain(activity).loadStationList(object : ApiService.Callback<List<RegistrationFieldInfo>> {
            override fun onResult(result: List<RegistrationFieldInfo>?, error: ApiError?) {
                if (result != null) registrationFields.value = result
            }
        })
    }

    /**
     * The backend call gets the activity, not the application.
     */
    override fun login(credentials: LoginCredentials, activity: Activity) {
        progressVisible.value = true
        ApiService.obtain(activity).login(activity, credentials.email, credentials.password, object : ApiService.Callback<LoginResponse> {
            override fun onResult(result: LoginResponse?, error: ApiError?) {
                progressVisible.value = false
                // The newsletter check comes first: when it is set, a successful login sends
                // finishRegistration and no loginResult.
                if (result != null && newsletter) {
                    finishRegistration.value = true
                } else if (result != null) {
                    // The status is always 200 for a successful result; the response itself is not
                    // passed on.
                    loginResult.value = LoginFlowViewModel.LoginResult(200)
                } else {
                    // The failure carries the server's error together with the email and password
                    // that were tried.
                    authFailure.value = AuthFailure(error, credentials.email, credentials.password)
                }
            }
        })
    }
}
