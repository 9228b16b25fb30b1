package com.obvetix.radiolikemee.chat

/**
 * The stages of opening the chat: loading, then opened or failed.
 */
interface MessengerCallbacks {
    fun onChatLoading()
    fun onChatOpened()
    fun onChatFailed()
}
