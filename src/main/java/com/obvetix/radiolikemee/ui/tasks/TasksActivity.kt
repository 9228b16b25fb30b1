/*
 * Runs a profile-completion flow. onCreate makes the toolbar the action bar, blanks its built-in
 * title in favour of the actionBarTitle view, and adds a ProfileFragment created with true as the
 * first back-stack entry. Fragments passed to showFragment later are stacked on top of it and
 * pushed to the back stack under their tag. The activity finishes with RESULT_OK through one of
 * two callbacks, one of which logs out first. The progress, error, empty, loading and
 * profile-updated callbacks have no effect here.
 */
package com.obvetix.radiolikemee.ui.tasks

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obvetix.radiolikemee.api.ApiService
import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment
import com.obvetix.radiolikemee.ui.fragments.settings.ProfileFragment
import de.antennemv.extra.R
import kotlinx.android.synthetic.main.activity_tasks.*

class TasksActivity : AppCompatActivity(), BaseMainFragment.FragmentListener, TasksCallbacks {

    override fun showFragment(fragment: BaseMainFragment, title: String?, tag: String?) {
        // The title is stored on the fragment before the transaction commits, so it is already
        // there when the fragment is shown.
        BaseMainFragment.putTitle(fragment, title)
        val transaction = supportFragmentManager.beginTransaction()
        // add rather than replace keeps earlier fragments in the container under the new one, so
        // popping the back stack shows them again.
        transaction.add(R.id.fragmentContainer, fragment, tag)
        transaction.addToBackStack(tag)
        transaction.commit()
    }

    override fun setToolbarColor(color: Int) {
        toolbar.setBackgroundColor(color)
    }

    override fun onSaveAndLogin() = finishTask(false)

    override fun onLogoutAndContinue() = finishTask(true)

    // Back pops only while more than one entry exists, so the first fragment is never popped and
    // back never closes the activity; leaving goes through onSaveAndLogin() or onLogoutAndContinue().
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 1) super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tasks)
        setSupportActionBar(toolbar)
        // The platform title is cleared so it does not appear next to the custom actionBarTitle
        // text.
        supportActionBar?.title = ""
        actionBarTitle.text = getString(R.string.complete_profile)

        val fragment = ProfileFragment.newInstance(true)
        // This becomes the first back-stack entry, which onBackPressed never pops.
        showFragment(fragment, getString(R.string.complete_profile), "tasksFragment")
    }

    // onLogoutAndContinue() passes true, so the logout and its tracking run first; onSaveAndLogin() skips
    // both. Either way the caller receives RESULT_OK.
    private fun finishTask(logout: Boolean) {
        if (logout) {
            ApiService.obtain(this).logout(this)
            AnalyticsTracker.trackLogout(this)
        }
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object Launcher {
        /**
         * The intent carries no extras; the activity always opens on the profile fragment.
         */
        fun createIntent(activity: Activity) = Intent(activity, TasksActivity::class.java)
    }

    override fun setActionBarVisible(isShown: Boolean) {
        // supportActionBar is only null if no toolbar was set, so these calls do nothing before
        // onCreate.
        if (isShown) supportActionBar?.show()
        else supportActionBar?.hide()
    }

    override fun hideProgress() {
    }

    override fun showProgress() {
    }

    override fun onError() {
    }

    override fun onShowEmpty() {
    }

    override fun onLoadingStarted() {
    }

    override fun onProfileUpdated(username: String?, name: String?, firstName: String?, lastName: String?, birthDate: String?, phone: String?, email: String?) {
    }
}
