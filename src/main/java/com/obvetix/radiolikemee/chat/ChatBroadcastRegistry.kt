/*
 * Sends and receives a new-message signal through LocalBroadcastManager, so it never leaves the
 * process. The intent carries only the action and no extras, so a receiver learns only that
 * something arrived.
 */
package com.obvetix.radiolikemee.chat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Announces a new chat message inside the app, so receivers (the unread badge) refresh.
 */
object ChatBroadcastRegistry {

    private const val ACTION_NEW_MESSAGE = "de.antennemv.extra.chat.NEW_MESSAGE"

    @JvmStatic
    fun register(context: Context, receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter(ACTION_NEW_MESSAGE))
    }

    @JvmStatic
    fun unregister(context: Context, receiver: BroadcastReceiver) {
        // Removes the receiver from every filter it holds in this manager.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    @JvmStatic
    fun broadcast(context: Context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_NEW_MESSAGE))
    }
}
