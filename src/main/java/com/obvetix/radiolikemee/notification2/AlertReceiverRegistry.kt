/*
 * Registers one receiver for both wrong-way alert actions, unregisters it, and sends an alert
 * broadcast addressed to this app's own package.
 */
package com.obvetix.radiolikemee.notification2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * WDW alerts as app-internal broadcasts: the location service sends them, screens register for
 * both kinds.
 */
object AlertReceiverRegistry {

    @JvmStatic
    fun register(context: Context, receiver: BroadcastReceiver) {
        val filter = IntentFilter(WdwAlerts.ACTION_SELF_WRONG)
        filter.addAction(WdwAlerts.ACTION_OTHER_WRONG)
        // From API 33 a runtime receiver must say whether other apps may reach it; this one is
        // registered as not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    @JvmStatic
    fun unregister(context: Context, receiver: BroadcastReceiver) {
        // Throws if the receiver isn't registered.
        context.unregisterReceiver(receiver)
    }

    @JvmStatic
    fun send(context: Context, action: String) {
        context.sendBroadcast(Intent(action).setPackage(context.packageName))
    }
}
