package com.obvetix.radiolikemee.ui.fragments.messenger;

/** Play and pause of the voice-message rows. */
interface AudioPlaybackListener {

    void pausePlayback();

    void playAudio(MessengerAdapter.AudioViewHolder holder, int position);
}
