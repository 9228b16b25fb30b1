/*
 * Runs the app's intro flow: a splash screen first, then welcome, data-privacy and location steps
 * shown as PermissionFragment screens, then hand-off to registration, tasks, a forced update or
 * MainActivity. IntroViewModel decides which step comes next and calls back through the IntroView
 * methods. The activity forwards fragment button taps, permission answers and activity results to
 * that view model. It also hides the splash spinner and shows a retry dialog on errors. A
 * connectivity receiver enables or disables the current step's buttons while it is registered,
 * from onCreate to onDestroy.
 */
package com.obvetix.radiolikemee.ui.intro

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obvetix.radiolikemee.BaseActivity
import com.obvetix.radiolikemee.MainActivity
import com.obvetix.radiolikemee.commons.NavigationHelper
import com.obvetix.radiolikemee.model.CommandNew
import com.obvetix.radiolikemee.commons.UserPreferences
import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker
import com.obvetix.radiolikemee.music.ViewModelFactories
import com.obvetix.radiolikemee.music.MusicPlayer
import com.obvetix.radiolikemee.parse.Logger
import com.obvetix.radiolikemee.parse.NetworkUtils
import com.obvetix.radiolikemee.preferences.DataStore
import com.obvetix.radiolikemee.ui.ForceUpdateActivity
import com.obvetix.radiolikemee.ui.dialogs.DialogCallback
import com.obvetix.radiolikemee.ui.dialogs.DialogHelper
import com.obvetix.radiolikemee.ui.intro.support.IntroStep
import com.obvetix.radiolikemee.ui.registration.RegisterActivity
import com.obvetix.radiolikemee.ui.tasks.TasksActivity
import com.obvetix.ui_controls.controls.ColorOverrideTextView
import de.antennemv.extra.R

/**
 * Acts as the view for IntroViewModel and as the listener for taps on PermissionFragment buttons.
 */
class IntroActivity : BaseActivity(), IntroView, PermissionFragment.IntroActionListener {
    private lateinit var viewModel: IntroViewModel

    /**
     * Used here only to refresh media when the view model asks for it.
     */
    private lateinit var mediaViewModel: MusicPlayer

    private lateinit var networkStateReceiver: BroadcastReceiver

    /**
     * The result code and data are ignored; each request id only tells the view model that the
     * matching screen has closed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            PRIVACY_REQUEST_ID -> {
                // The privacy screen can be reached from a step on the back stack, so the stack is
                // emptied before the view model re-evaluates with privacy not accepted.
                clearBackStack()
                viewModel.setPrivacyAccepted(false)
            }
            FORCE_UPDATE_REQUEST_ID -> {
                viewModel.onForceUpdateResult()
            }
            TASKS_REQUEST_ID -> {
                viewModel.onTasksResult()
            }
            REGISTRATION_REQUEST_ID -> {
                viewModel.onRegistrationResult()
            }
        }
    }

    override fun onBackPressed() {
        // With one entry left, popping would leave an empty container, so the activity finishes;
        // super still runs afterwards.
        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        DataStore.AppInitializer.initialize()
        // Both view models are scoped to this activity, so SplashFragment gets the same
        // IntroViewModel instance when it asks with the activity as owner.
        viewModel = ViewModelProviders.of(this, ViewModelFactories.provideFactory(this)).get(IntroViewModel::class.java)
        mediaViewModel = ViewModelProviders.of(this, ViewModelFactories.provideFactory(this)).get(MusicPlayer::class.java)
        viewModel.errorLiveData().observe(this, Observer {
            if (it.isHandled()) return@Observer
            val error = it.content()
            // This observer takes the event before the splash's own sees it: the splash's spinner stops here.
            findViewById<View>(R.id.progressbar_splash)?.visibility = View.GONE
            // The message depends on connectivity at the moment the error arrives: offline shows
            // "not connected", online shows the generic error plus the error's own message.
            val messageRes = if (NetworkUtils.isConnected(this)) R.string.error_occured else R.string.not_connected
            showErrorDialog(messageRes, error?.message)
        })

        findViewById<ImageView>(R.id.imageViewBackground)?.apply {
          // Posting defers the padding until the view is laid out; a failure there is only logged
          // so the intro still starts.
          post {
              try {
                  this@IntroActivity.findViewById<ImageView>(R.id.imageViewBackground)?.setPadding(0, NetworkUtils.dpToPx(this@IntroActivity, this@IntroActivity.resources.getInteger(R.integer.background_padding_top_intro)), 0, 0)
              } catch (e: Exception) {
                  Logger.log(e.toString())
              }
          }
        }

        setUpToolbar()
        showSplashFragment()

        // Attached after the splash is placed, so the view model can drive steps from here on.
        viewModel.attachView(this)
        networkStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val isConnected = NetworkUtils.isConnected(context)
                // While only the splash is shown the back stack is empty and this is null, so
                // connectivity changes have no effect then; later the top entry is cast to
                // PermissionFragment.
                val fragment = getCurrentFragment()
                fragment?.let {
                    (it as PermissionFragment).setActionsEnabled(isConnected)
                }

            }
        }
        // Not exported, so the receiver is registered for this app only; onDestroy unregisters it.
        registerReceiver(networkStateReceiver, IntentFilter().apply {
            addAction("android.net.conn.CONNECTIVITY_CHANGE")
        }, Context.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(networkStateReceiver)
    }

    /**
     * Declining still marks the intro as shown, and the flow continues as if location was denied.
     */
    override fun onDisagree() {
        UserPreferences.getInstance(this).markIntroShown()
        viewModel.setPermissionGranted(false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_ID) {
            // Only the first result counts, since one permission is requested; an empty array, as
            // after a cancelled prompt, counts as denied.
            viewModel.setPermissionGranted(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResumed()
    }

    override fun openRegistration() {
        startActivityForResult(RegisterActivity.createEmailCodeIntent(this, true), REGISTRATION_REQUEST_ID)
    }

    override fun setTitle(title: CharSequence) {
        findViewById<ColorOverrideTextView>(R.id.actionBarTitle)?.text = title
    }

    /**
     * The welcome, privacy and location steps share one fragment class, told apart by the
     * IntroStep value.
     */
    override fun showDataPrivacy(actionSubTitle: String) {
        showFragment(PermissionFragment.newInstance(actionSubTitle, IntroStep.DATA_PRIVACY))
    }

    override fun showWelcome(actionSubTitle: String) {
        showFragment(PermissionFragment.newInstance(actionSubTitle, IntroStep.WELCOME))
    }

    override fun onOk() {
        AnalyticsTracker.trackCloseTap(this)
        // Accepting empties the back stack so the next step starts clean.
        viewModel.setPrivacyAccepted(true)
        clearBackStack()
    }

    override fun onNext() {
        viewModel.onNext()
    }

    override fun onPrivacy() {
        startActivityForResult(PrivacyActivity.createIntent(this), PRIVACY_REQUEST_ID)
    }

    override fun onAgree() {
        UserPreferences.getInstance(this).markIntroShown()
        requestPermissions()
    }

    override fun showLocationStep(actionSubTitle: String) {
        val prefs = UserPreferences.getInstance(this)
        // If the location prompt has already been shown, the explaining step is displayed;
        // otherwise the system permission dialog is asked for directly.
        if (prefs.isLocationPromptShown) showFragment(PermissionFragment.newInstance(actionSubTitle, IntroStep.LOCATION)) else requestPermissions()
    }

    override fun showForceUpdate(forceUpdateInfo: ForceUpdateInfo) {
        ForceUpdateActivity.start(this, forceUpdateInfo.hardUpdate, forceUpdateInfo.message, FORCE_UPDATE_REQUEST_ID)
    }

    override fun refreshMedia() {
        mediaViewModel.refresh()
    }

    override fun openTasks() {
        startActivityForResult(TasksActivity.createIntent(this), TASKS_REQUEST_ID)
    }

    override fun openMain(newsletter: Boolean) {
        val intent = MainActivity.createIntent(this, newsletter)
        // The command a push notification opened the app with is handed on to MainActivity.
        intent.putExtra("command_new", getIntent().getParcelableExtra<CommandNew>("command_new"))
        NavigationHelper.navigate(this, intent)
    }

    /**
     * Passing null with INCLUSIVE pops every entry; the splash was never added to the stack, so it
     * stays in the container.
     */
    override fun clearBackStack() {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    private fun requestPermissions() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), PERMISSION_REQUEST_ID)
    }

    private fun showSplashFragment() {
        // Replaced without a back stack entry, so Back cannot return to the splash.
        supportFragmentManager.beginTransaction().replace(R.id.frameLayoutContent, SplashFragment()).commit()
    }

    private fun setUpToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.run {
            title = ""
            hide()
        }
    }

    private fun showErrorDialog(messageRes: Int, customMessage: String?) {
        // A dialog already showing under this tag means repeated errors open no second dialog.
        if (supportFragmentManager.findFragmentByTag(TAG_INTRO_ERROR_DIALOG) != null)
            return
        DialogHelper.showDialog(supportFragmentManager, messageRes, customMessage, R.string.try_again, -1, object: DialogCallback{
            override fun onNegative() {
            }

            override fun onPositive() {
                // "Try again" recreates the activity, which reruns onCreate and the whole intro
                // from the splash.
                recreate()
            }
        }, false, TAG_INTRO_ERROR_DIALOG)
    }

    private fun showFragment(fragment: Fragment) {
        // The class name is used both as fragment tag and as back stack name, which
        // getCurrentFragment relies on to look the fragment up again.
        val tag = fragment.javaClass.canonicalName
        supportFragmentManager.beginTransaction().replace(R.id.frameLayoutContent, fragment, tag).addToBackStack(tag).commit()
    }

    fun getCurrentFragment(): Fragment? {
        if (supportFragmentManager.backStackEntryCount == 0) {
            return null
        }
        // Takes the name of the top back stack entry and finds the fragment with that tag.
        val fragmentTag = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1).name
        return supportFragmentManager.findFragmentByTag(fragmentTag)
    }

    companion object {
        private val PRIVACY_REQUEST_ID = 4
        private const val TAG_INTRO_ERROR_DIALOG = "intro_error_dialog"
        private const val REGISTRATION_REQUEST_ID = 2
        private const val TASKS_REQUEST_ID = 3
        private const val FORCE_UPDATE_REQUEST_ID = 1
        private const val PERMISSION_REQUEST_ID = 100

        @JvmStatic
        fun startIntro(context: Context) {
            val intent = Intent(context, IntroActivity::class.java)
            // CLEAR_TASK with NEW_TASK leaves the intro as the only activity in a fresh task, and
            // lets the call work from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
