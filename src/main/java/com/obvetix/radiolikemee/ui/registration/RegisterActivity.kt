/*
 * Hosts the login, registration and e-mail code screens as fragments in one container and finishes
 * with a result once the flow is done. Intent extras pick the first screen, and one
 * LoginViewModel, reached through two fields, drives everything else through observers:
 * navigation, progress, error dialogs, login and finishing. Pushed screens are added over the
 * current one and go on the back stack; root screens replace the container's content. Observers
 * are set up before the first screen is shown, so screens that post to the view model early are
 * already heard.
 */
package com.obvetix.radiolikemee.ui.registration

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProviders
import com.obvetix.radiolikemee.BaseActivity
import com.obvetix.radiolikemee.commons.ResultHandler
import com.obvetix.radiolikemee.commons.UserPreferences
import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker
import com.obvetix.radiolikemee.model.ChannelItem
import com.obvetix.radiolikemee.model.LoginCredentials
import com.obvetix.radiolikemee.ui.dialogs.MessageDialog
import com.obvetix.radiolikemee.ui.fragments.BaseLoginFragment
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment
import com.obvetix.radiolikemee.ui.fragments.login.EnterMailCodeFragment
import com.obvetix.radiolikemee.ui.fragments.login.ForgotPasswordFragment
import com.obvetix.radiolikemee.ui.fragments.login.IntroPrivacyFragment
import com.obvetix.radiolikemee.ui.fragments.login.LoginFragment
import com.obvetix.radiolikemee.ui.fragments.login.RegisterFragment
import com.obvetix.radiolikemee.ui.fragments.login.SelectTitleFragment
import com.obvetix.radiolikemee.ui.tasks.TasksActivity
import de.antennemv.extra.R
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity() {

    companion object {

        /**
         * Extra keys and values; the action value is matched with contains(), so any value
         * containing LOGIN or REGISTER selects that branch.
         */
        private const val REGISTRATION_ACTION = "registrationAction"
        private const val LOGIN_ACTION = "LOGIN"
        private const val REGISTER_ACTION = "REGISTER"
        private const val EMAIL_CODE_VERIFICATION_ACTION = "EMAIL_CODE_VERIFICATION"
        private const val CHANNEL_FAVORITE = "channel_favorite"
        private const val ARG_CONFIRM_REGISTRATION = "arg_registration_confirm"
        private const val EMAIL_TO_CONFIRM = "email_to_confirm"
        private const val UPDATE_EMAIL = "update_email"
        private const val ARG_NEWSLETTER = "ARG_NEWSLETTER"

        @JvmStatic
        @JvmOverloads
        fun createLoginIntent(activity: Activity, item: ChannelItem? = null): Intent {
            val intent = Intent(activity, RegisterActivity::class.java)
            intent.putExtra(REGISTRATION_ACTION, LOGIN_ACTION)

            item?.let {
                intent.putExtra(CHANNEL_FAVORITE, it)
            }

            return intent
        }

        /**
         * The flag is read back as openForRegistration, which defaults to true when this extra is
         * missing.
         */
        @JvmStatic
        fun createEmailCodeIntent(activity: Activity, login: Boolean): Intent {
            val intent = Intent(activity, RegisterActivity::class.java)
            intent.putExtra(REGISTRATION_ACTION, EMAIL_CODE_VERIFICATION_ACTION)
            intent.putExtra(ARG_CONFIRM_REGISTRATION, login)
            return intent
        }
    }

    // Prefers the intent's e-mail and falls back to the stored verification e-mail; null when
    // neither exists, and then the code screen is never shown.
    private val initialEmail: String?
        get() = intent.getStringExtra(EMAIL_TO_CONFIRM) ?: UserPreferences.getInstance(this).getVerificationEmail()


    private lateinit var loginDataViewModel: LoginFlowViewModel
    private lateinit var loginFlowViewModel: LoginFlowViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register)
        setupToolbar()

        // Create view models
        val viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // Both fields point to the same LoginViewModel instance, so login data and flow events
        // share one state.
        loginFlowViewModel = viewModel
        loginDataViewModel = viewModel
        // Observe changes and act accordingly

        observeLoginData()
        observeLoginFlow()

        // A recreated activity (a turned phone) gets its screens back from the fragment manager.
        if (savedInstanceState == null) handleRegistrationAction(intent.getStringExtra(REGISTRATION_ACTION))
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.title = ""

        // Runs after every push or pop, so the toolbar follows whichever screen is now on top.
        supportFragmentManager.addOnBackStackChangedListener {
            onFragmentChanged(topFragment)
        }
    }

    private fun observeLoginData() {
        // On success it sets the result with newsletter false and finishes, yet still starts
        // TasksActivity, because finish() only schedules closing and the next call runs anyway.
        loginDataViewModel.loginResult().observe(this) { result ->
            ResultHandler.handle(result.status, {
                setEmailUpdateResult(false)
                startActivity(TasksActivity.createIntent(this))
            }, this::setEmailUpdateResult)
        }

        loginDataViewModel.authFailure().observe(this, this::handleAuthFailure)
    }

    private fun observeLoginFlow() {
        loginFlowViewModel.finishRegistration().observe(this, this::setEmailUpdateResult)
        loginFlowViewModel.progressVisible().observe(this, this::showProgress)
        // Pushes the code screen with the full credentials, so the user can press back to the
        // previous screen.
        loginFlowViewModel.showMailCode().observe(this) { credentials ->
            showScreen(EnterMailCodeFragment.newInstance(credentials.email, credentials.password, true), EnterMailCodeFragment.TAG, true)
        }
        loginFlowViewModel.popBackStack().observe(this) {
            supportFragmentManager.popBackStack()
        }
        loginFlowViewModel.credentials().observe(this, this::routeCredentials)
        loginFlowViewModel.showSelectTitle().observe(this) { newsletter ->
            showScreen(SelectTitleFragment.newInstance(newsletter), SelectTitleFragment.TAG, true, getString(R.string.greetings))
        }
        loginFlowViewModel.showRegister().observe(this) {
            showScreen(RegisterFragment.newInstance(), RegisterFragment.TAG, true, getString(R.string.register))
        }
        // Despite the name, this hides or shows the whole action bar.
        loginFlowViewModel.actionBarVisible().observe(this, this::applyBackButton)
        loginFlowViewModel.showPrivacy().observe(this) {
            showScreen(IntroPrivacyFragment.getInstance(), "IntroPrivacyFragment", true, getString(R.string.privacy))
        }
        loginFlowViewModel.showForgotPassword().observe(this) {
            showScreen(ForgotPasswordFragment.newInstance(), ForgotPasswordFragment.TAG, true, getString(R.string.forgot_password))
        }
        // Routed through onBackPressed so back-stack pops and finishing follow the normal back
        // behaviour.
        loginFlowViewModel.navigateBack().observe(this) { onBackPressed() }
    }

    // onFragmentChanged (after a push or pop) shows the top screen's title in the toolbar's title view.
    override fun setTitle(title: CharSequence?) {
        actionBarTitle.text = title
    }

    // Gives the dismiss listener in showAuthFailure access to the view model.
    private fun getLoginFlowViewModel(): LoginFlowViewModel = loginFlowViewModel

    private fun showProgress(show: Boolean) {
        setProgressVisible(show)
    }

    private fun routeCredentials(credentials: LoginCredentials) {
        AnalyticsTracker.trackAnalyticsFlush(this)
        if (credentials.email.isNotEmpty() && credentials.password.isNotEmpty()) {
            login(credentials)
        } else {
            if (intent.getBooleanExtra(UPDATE_EMAIL, false)) {
                setResult(Activity.RESULT_OK)
                finish()
            } else if (credentials.email.isNotEmpty()) {
                showFragmentWithTitle(LoginFragment().apply { setEmail(credentials.email) }, LoginFragment.TAG, false)
            }
        }
    }

    // Closes the activity, passing the newsletter flag back to the caller.
    private fun setEmailUpdateResult(isNewsleter: Boolean) {
        finishWithResult(isNewsleter)
    }

    private fun handleAuthFailure(failure: AuthFailure?) {
        showAuthFailure(failure)
    }

    private fun showScreen(fragment: BaseLoginFragment, tag: String, addToBackstack: Boolean, title: String? = null) {
        showFragmentWithTitle(fragment, tag, addToBackstack, title)
    }

    private fun applyBackButton(value: Boolean) {
        setBackButtonVisible(value)
    }

    // The result is the launching intent itself with ARG_NEWSLETTER added, so the caller gets its
    // own extras back alongside the flag.
    private fun finishWithResult(isNewsletter: Boolean) {
        val data = intent
        data.putExtras(intent)
        data.putExtra(ARG_NEWSLETTER, isNewsletter)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun setProgressVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the bar takes no space when hidden; the safe call skips
        // layouts without it.
        progress_bar_intro?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // Does nothing when no action bar is set.
    private fun setBackButtonVisible(show: Boolean) {
        supportActionBar?.let { actionBar ->
            if (show) {
                actionBar.show()
            } else {
                actionBar.hide()
            }
        }
    }

    // LOGIN is tested first, then REGISTER; a null or any other action, such as
    // EMAIL_CODE_VERIFICATION, falls to the code screen. Example: createEmailCodeIntent(activity,
    // false) gives openForRegistration false and a code screen with an empty password.
    private fun handleRegistrationAction(registrationAction: String?) {
        if (registrationAction?.contains(LOGIN_ACTION) == true) {
            // newInstance() returns a base type, so the cast is needed to call setEmail.
            showFragmentWithTitle((LoginFragment.newInstance() as LoginFragment).apply {
                intent.getStringExtra(EMAIL_TO_CONFIRM)?.let { email -> setEmail(email) }
            }, LoginFragment.TAG, false)
        } else if (registrationAction?.contains(REGISTER_ACTION) == true) {
            showFragmentWithTitle(RegisterFragment(), RegisterFragment.TAG, false)
        } else {
            val openForRegistration = intent.getBooleanExtra(ARG_CONFIRM_REGISTRATION, true)
            initialEmail?.let {
                showFragmentWithTitle(EnterMailCodeFragment.newInstance(it, "", openForRegistration), EnterMailCodeFragment.TAG, false)
            }
        }
    }

    // A null failure or error, or a code other than 401, 403 or 404, shows nothing. On 403 the
    // dialog confirms the account on dismiss, but only when both e-mail and password are known.
    private fun showAuthFailure(failure: AuthFailure?) {
        failure?.error?.let {
            when (it.code) {
                401 -> showErrorDialog(it.message)
                403 -> {
                    val email = failure.email
                    val password = failure.password

                    if (email != null && password != null) {
                        MessageDialog.newInstance(0, it.message).apply {
                            setDismissListener(object : MessageDialog.DismissListener {
                                override fun onDismiss(dialog: Dialog, which: Int) {
                                    // The stored credentials are resent with the third flag set to
                                    // true.
                                    getLoginFlowViewModel().confirmAccount(LoginCredentials(email, password, true))
                                }
                            })
                        }.show(supportFragmentManager.beginTransaction(), "ConfirmAccountDialog")
                    }
                }
                404 -> showErrorDialog(it.message)
            }
        }
    }

    private fun login(credentials: LoginCredentials) {
        setProgressVisible(true)
        loginDataViewModel.login(credentials, this)
    }

    private fun showErrorDialog(message: String) {
        // The time-based tag gives each dialog its own tag, so several can be shown.
        MessageDialog.newInstance(0, message).show(supportFragmentManager.beginTransaction(), "Dialog" + System.currentTimeMillis())
    }

    // A null or empty title leaves both the fragment and the toolbar untouched, so the previous
    // title stays.
    private fun setActionBarTitle(fragment: BaseLoginFragment, title: String?) {
        if (title.isNullOrEmpty()) {
            return
        }

        BaseMainFragment.putTitle(fragment, title)
        actionBarTitle.text = title
    }

    // The title is set and stored before commit, so it is in place before the fragment is
    // attached.
    private fun showFragmentWithTitle(fragment: BaseLoginFragment, tag: String, addToBackstack: Boolean, title: String? = null) {
        setActionBarTitle(fragment, title)
        val fragmentTransaction = beginFragmentTransaction(fragment, tag, addToBackstack)

        fragmentTransaction.commit()
    }

    // With addToBackstack the new screen is added on top of the old one, which stays underneath
    // until popped, and the action bar is shown again; otherwise the container's content is
    // replaced and back leaves the activity. The transaction is returned uncommitted.
    private fun beginFragmentTransaction(fragment: BaseLoginFragment, tag: String, addToBackstack: Boolean): FragmentTransaction {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (addToBackstack) {
            fragmentTransaction.add(R.id.fragment_container, fragment, tag)
            fragmentTransaction.addToBackStack(tag)
            supportActionBar?.show()
        } else {
            fragmentTransaction.replace(R.id.fragment_container, fragment, tag)
        }

        return fragmentTransaction
    }
}
