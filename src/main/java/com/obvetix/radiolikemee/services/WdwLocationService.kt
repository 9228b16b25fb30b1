/*
 * Runs a foreground service that passes GPS fixes to WarningProvider and turns each warning it
 * reports into a broadcast. onCreate goes foreground, starts the provider, and then asks for GPS
 * updates, but only if fine location is already granted. onDestroy undoes these steps in reverse
 * order. Each fix reaches the provider through onLocationChanged. Warnings come back through
 * onWarning, which picks the alert action to broadcast.
 */
package com.obvetix.radiolikemee.services

import android.Manifest
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.obvetix.radiolikemee.notification2.AlertReceiverRegistry
import com.obvetix.radiolikemee.notification2.WdwAlerts
import com.obvetix.radiolikemee.notification2.WdwNotifier
import wdw.provider.WarningProvider

/**
 * Runs in the foreground while WDW is on: hands the device's positions to the warning provider and
 * broadcasts each warning it gives through [AlertReceiverRegistry].
 */
class WdwLocationService : Service(), LocationListener, WarningProvider.Listener {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Going foreground comes first, before the provider and tracking start. The same
        // NOTIFICATION_ID's notification is removed by stopForeground(true) in onDestroy.
        startForeground(NOTIFICATION_ID, WdwNotifier(this).getNotification())
        WarningProvider.start(this)
        // Without the permission no updates are requested. The service and the provider still
        // start, but no fixes reach the provider from here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Requests GPS only, with a 1000 ms interval and a 0 m minimum distance, so fixes keep
            // arriving even while the device does not move.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this)
        }
    }

    override fun onDestroy() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        WarningProvider.stop()
        stopForeground(true)
        super.onDestroy()
    }

    override fun onLocationChanged(location: Location) {
        WarningProvider.onLocation(location)
    }

    override fun onWarning(ownVehicle: Boolean) {
        // true (own vehicle) sends ACTION_SELF_WRONG; false sends ACTION_OTHER_WRONG.
        AlertReceiverRegistry.send(this, if (ownVehicle) WdwAlerts.ACTION_SELF_WRONG else WdwAlerts.ACTION_OTHER_WRONG)
    }

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }

    companion object {
        const val NOTIFICATION_ID = 4711
    }
}
