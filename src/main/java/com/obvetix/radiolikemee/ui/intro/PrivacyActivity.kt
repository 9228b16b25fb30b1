/*
 * Shows the privacy settings screen on its own, started from the intro for a result. It puts a
 * PrivacyFragment into its container on first creation and acts as that fragment's
 * FragmentListener. Most privacy callbacks do nothing; dismissing the fragment or backing out of
 * its last entry finishes the activity, which IntroActivity then sees as the privacy result.
 */
package com.obvetix.radiolikemee.ui.intro

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment
import com.obvetix.radiolikemee.ui.fragments.settings.PrivacyFragment
import com.obvetix.ui_controls.controls.ColorOverrideTextView
import de.antennemv.extra.R

class PrivacyActivity : AppCompatActivity(), BaseMainFragment.FragmentListener {

    override fun onBackPressed() {
        // Every fragment is added to the back stack, so one entry means the privacy fragment is on
        // top; finishing avoids popping to an empty screen.
        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_data_privacy)

        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        supportActionBar?.title = ""

        findViewById<ColorOverrideTextView>(R.id.actionBarTitle).text = getString(R.string.privacy)

        // A recreated activity (a turned phone) gets its fragment back from the fragment manager.
        if (savedInstanceState != null) return
        val fragment = PrivacyFragment.getInstance(true)
        showFragment(fragment, getString(R.string.privacy), "tasksFragment")
    }

    /**
     * Adds rather than replaces, so earlier fragments stay underneath; each is put on the back
     * stack under its tag so Back removes it again.
     */
    override fun showFragment(fragment: BaseMainFragment, title: String?, tag: String?) {
        BaseMainFragment.putTitle(fragment, title)
        supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, fragment, tag).addToBackStack(tag).commit()
    }

    override fun onPrivacyReset() {
    }

    override fun onPrivacyDetails(s: String?, s1: String?, s2: String?, s3: String?, s4: String?, s5: String?, s6: String?) {
    }

    override fun onPrivacyCancelled() {
    }

    override fun onPrivacyHelpOpened() {
    }

    override fun onPrivacyLinkOpened() {
    }

    override fun onPrivacyDismissed() {
        // Finishing hands control back to IntroActivity's onActivityResult for the privacy
        // request.
        finish()
    }

    override fun setActionBarVisible(visible: Boolean) {
        if (visible) {
            supportActionBar?.show()
        } else {
            supportActionBar?.hide()
        }
    }

    override fun setToolbarColor(color: Int) {
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(color)
    }

    companion object {
        fun createIntent(activity: Activity): Intent {
            return Intent(activity, PrivacyActivity::class.java)
        }
    }
}
