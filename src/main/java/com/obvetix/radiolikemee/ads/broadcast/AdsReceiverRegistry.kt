/*
 * Binds receivers to the banner action on a context; unregister is called with the same context
 * and receiver that register used.
 */
package com.obvetix.radiolikemee.ads.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build

/**
 * Registers receivers for the app's own banner broadcasts (not exported).
 */
object AdsReceiverRegistry {
    const val ACTION_BANNER = "de.antennemv.extra.action.AD_BANNER"

    @JvmStatic
    fun register(context: Context, receiver: BroadcastReceiver) {
        // From API 33 the call takes an export flag, and RECEIVER_NOT_EXPORTED keeps other apps
        // from delivering this action; older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, IntentFilter(ACTION_BANNER), Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, IntentFilter(ACTION_BANNER))
        }
    }

    @JvmStatic
    fun unregister(context: Context, receiver: BroadcastReceiver) {
        context.unregisterReceiver(receiver)
    }
}
