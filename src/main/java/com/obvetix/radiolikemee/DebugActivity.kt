/*
 * Provides a debug screen for overriding the API base URL and for starting the alert location
 * service by hand. onCreate fills the URL field from AppSettings and wires three buttons: one
 * checks and saves a new URL, one restores the default, and one calls startWdwIfEnabled. The
 * broadcast receiver turns each received intent's action string into an alert dialog. The
 * receiverRegistered flag links the receiver's registration to the activity's lifetime, so
 * onDestroy unregisters only a receiver that was registered.
 */
package com.obvetix.radiolikemee

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.URLUtil
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.obvetix.radiolikemee.api.ApiManager
import com.obvetix.radiolikemee.commons.AlarmDefaults
import com.obvetix.radiolikemee.preferences.AppSettings
import com.obvetix.radiolikemee.services.WdwLocationService
import com.obvetix.radiolikemee.notification2.AlertReceiverRegistry
import com.obvetix.radiolikemee.notification2.WdwAlerts
import com.obvetix.radiolikemee.ui.dialogs.WdwAlertDialog
import de.antennemv.extra.R

class DebugActivity : AppCompatActivity() {

    /**
     * An intent without an action is ignored, and the action string itself is passed on as the
     * alert code.
     */
    private val actionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            intent.action?.let {
                showWwdAlert(it)
            }
        }
    }

    /**
     * Set once registration happens; it blocks a second registration and tells onDestroy whether
     * there is anything to unregister.
     */
    private var receiverRegistered = false

    /**
     * While the ActionMatcher flag is off, neither the location service starts nor the receiver
     * registers. The receiver registers once, until the screen is destroyed.
     */
    private fun startWdwIfEnabled() {
        if (WdwAlerts.ActionMatcher.isEnabled()) {
            startService(Intent(this, WdwLocationService::class.java))
            if (!receiverRegistered) {
                AlertReceiverRegistry.register(this, actionReceiver)
                receiverRegistered = true
            }
        }
    }

    private fun showWwdAlert(code: String) {
        // Each call creates and shows a new dialog instance under this fixed fragment tag.
        WdwAlertDialog.newInstance(code).show(supportFragmentManager, "WWD_ALERT_DIALOG")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_debug)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val settings = AppSettings(this)

        val baseUrl = settings.baseUrl
        // When no base URL is stored, the field is left as it is.
        baseUrl?.let {
            val editTextBaseUrl = findViewById<EditText>(R.id.editTextUrl)
            editTextBaseUrl.setText(baseUrl)
        }

        val buttonSetBaseUrl = findViewById<Button>(R.id.buttonChangeUrl)
        buttonSetBaseUrl.setOnClickListener {
            val editTextBaseUrl = findViewById<EditText>(R.id.editTextUrl)
            val newUrl = editTextBaseUrl.text.toString()
            // Only text that URLUtil accepts is saved, and alarm defaults are reset before the new
            // URL is stored; invalid input changes nothing and only shows a toast.
            if (URLUtil.isValidUrl(newUrl)) {
                AlarmDefaults.reset(this, null)
                ApiManager.saveBaseUrl(this, newUrl)
                Toast.makeText(this, "New base url set!", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Url is not valid!", Toast.LENGTH_SHORT).show()
            }
        }

        val buttonResetBaseUrl = findViewById<Button>(R.id.buttonRemoveUrl)
        buttonResetBaseUrl.setOnClickListener {
            // The field is cleared too, so it no longer shows the old override after the reset.
            ApiManager.resetBaseUrl(this)
            val editTextBaseUrl = findViewById<EditText>(R.id.editTextUrl)
            editTextBaseUrl.setText("")
            Toast.makeText(this, "Url reset to default", Toast.LENGTH_SHORT).show()
        }

        val buttonStartWdw = findViewById<Button>(R.id.buttonStartWdw)
        buttonStartWdw.setOnClickListener {
            startWdwIfEnabled()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering a receiver that was never registered is avoided by checking the flag
        // first.
        if (receiverRegistered) {
            AlertReceiverRegistry.unregister(this, actionReceiver)
        }
    }
}
