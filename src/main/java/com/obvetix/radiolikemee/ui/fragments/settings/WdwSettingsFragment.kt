/*
 * Settings screen that lets the user switch a location-based service on and off, and offers that
 * switch only when fine location permission is granted. Each resume reads the permission and
 * restores the toggle from UserPreferences. It then attaches the listener that starts or stops
 * WdwLocationService and saves the choice, and finally decides whether to show a permission hint.
 * The hint holds a link span that opens this app's page in system settings.
 */
package com.obvetix.radiolikemee.ui.fragments.settings

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ToggleButton
import androidx.core.content.ContextCompat
import com.obvetix.radiolikemee.commons.NotificationChannels
import com.obvetix.radiolikemee.commons.UserPreferences
import com.obvetix.radiolikemee.services.WdwLocationService
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment
import com.obvetix.ui_controls.controls.fonts.CustomTextView
import com.obvetix.ui_controls.controls.fonts.utils.FontStyle
import com.obvetix.ui_controls.controls.fonts.utils.FontUtils
import com.facebook.FacebookSdk
import de.antennemv.extra.R

class WdwSettingsFragment : BaseMainFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): WdwSettingsFragment {
            return WdwSettingsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Needed so the toolbar's home item reaches onOptionsItemSelected.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_wwd_settings, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs first because it may force the preference off and disable the toggle, and the check
        // below reads that state.
        updateToggleState()
        setupToggleListener()

        val context = context ?: return
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelStatus = NotificationChannels.isChannelAvailable(
            notificationManager,
            context,
            "wdw_channel"
        )
        val toggleButton = requireView().findViewById<ToggleButton>(R.id.wdwToggleButton)
        // Shows the hint when the notification channel named here is unavailable, or when the
        // toggle is disabled because permission is missing. This overrides the hint choice made
        // inside updateToggleState.
        if (!channelStatus || !toggleButton.isEnabled) {
            updatePermissionInfo(true)
        } else {
            updatePermissionInfo(false)
        }
    }

    private fun updateToggleState() {
        val toggleButton = requireView().findViewById<ToggleButton>(R.id.wdwToggleButton)
        val context = context
        // A null context is treated like a missing permission, so the toggle ends up disabled and
        // unchecked.
        if (context == null || ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_DENIED
        ) {
            toggleButton.isEnabled = false
            toggleButton.isChecked = false
            // Clearing the stored flag means the read below also leaves the toggle unchecked.
            UserPreferences.getInstance(requireContext()).wdwEnabled = false
            updatePermissionInfo(true)
        } else {
            toggleButton.isEnabled = true
            updatePermissionInfo(false)
        }

        // When permission is granted the toggle mirrors the saved flag, for example a saved true
        // shows it checked.
        toggleButton.isChecked = UserPreferences.getInstance(requireContext()).wdwEnabled
    }

    private fun setupToggleListener() {
        val toggleButton = requireView().findViewById<ToggleButton>(R.id.wdwToggleButton)
        // Each change starts or stops the service and stores the new state, so the saved flag
        // follows the last change.
        toggleButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                activity?.startService(
                    Intent(
                        requireContext(),
                        WdwLocationService::class.java
                    )
                )
            } else {
                activity?.stopService(
                    Intent(
                        requireContext(),
                        WdwLocationService::class.java
                    )
                )
            }
            UserPreferences.getInstance(requireContext()).wdwEnabled = isChecked
        }
    }

    /**
     * Shows the hint as part one, a space, the clickable link text, a space and part two.
     * Otherwise it hides the hint with GONE, so it takes no space.
     */
    private fun updatePermissionInfo(show: Boolean) {
        if (show) {
            val infoText = requireView().findViewById<CustomTextView>(R.id.wdwPermissionInfo)
            infoText.visibility = View.VISIBLE

            val permissionText = getString(R.string.wdw_permission_info_link)
            val box = SpannableString(permissionText)

            val clickListener = activity?.let { PermissionLinkSpan(it) }

            // The span covers the whole link string, from 0 to its length, so a tap anywhere on
            // that text triggers it.
            box.setSpan(clickListener, 0, box.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val view = requireView().findViewById<CustomTextView>(R.id.wdwPermissionInfo)
            view.text = TextUtils.concat(
                getString(R.string.wdw_permission_info_part_1),
                " ",
                box,
                " ",
                getString(R.string.wdw_permission_info_part_2)
            )
            val infoView = requireView().findViewById<CustomTextView>(R.id.wdwPermissionInfo)
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            infoView.movementMethod = LinkMovementMethod.getInstance()
        } else {
            val view = requireView().findViewById<CustomTextView>(R.id.wdwPermissionInfo)
            view.visibility = View.GONE
        }

    }

    /**
     * Opens the system app details screen for this package, where the user can grant the location
     * permission.
     */
    private class PermissionLinkSpan constructor(private val activity: Activity) : ClickableSpan() {
        override fun onClick(widget: View) {
            val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", activity.packageName, null)
            i.data = uri
            activity.startActivity(i)
        }

        override fun updateDrawState(ds: TextPaint) {
            // Keeps the default link styling, then replaces the colour and font. The underline
            // ends up shown only when the application's package name equals the one given here.
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = ContextCompat.getColor(activity, R.color.c06)
            FontUtils.applyFont(activity, ds, FontStyle.semi_bold)
            ds.isUnderlineText = FacebookSdk.getApplicationContext().packageName == "de.antennemv.extra"
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow acts like back, and the item is still passed on to the superclass.
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
