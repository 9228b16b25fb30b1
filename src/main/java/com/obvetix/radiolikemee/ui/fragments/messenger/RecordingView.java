/*
 * Switches a voice message panel between a recording state, a playback state and a reset state,
 * and shows recording and playback times plus a seek bar. The constructor binds the child views,
 * sets both time labels to 00:00, and reports a seek only when the user lets go of the bar. The
 * seek bar's max and progress are set from milliseconds cast to int, and seeks send the bar's
 * progress back, so the whole round trip is in milliseconds.
 */
package com.obvetix.radiolikemee.ui.fragments.messenger;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

import java.util.Locale;

/**
 * Holds the recording and playback controls inside the container view. Button presses are
 * forwarded to the MessengerController given to setController.
 */
class RecordingView {
  @BindView(R.id.buttonAction)
  Button buttonAction;
  
  private final View container;
  
  /**
   * Null until setController is called. Every click and seek handler dereferences it, so it must be
   * set before the controls are used.
   */
  private MessengerController controller;
  
  @BindView(R.id.micView)
  View micView;
  
  @BindView(R.id.buttonPause)
  View pauseButton;
  
  @BindView(R.id.buttonPlay)
  View playButton;
  
  @BindView(R.id.playerView)
  View playerView;
  
  @BindView(R.id.recordingView)
  View recordingView;
  
  @BindView(R.id.seekBarPlayer)
  SeekBar seekBarPlayer;
  
  @BindView(R.id.textViewPlayTime)
  CustomTextView textViewPlayTime;
  
  @BindView(R.id.textViewRecTime)
  CustomTextView textViewRecTime;
  
  RecordingView(View container) {
    // Binding runs first because the lines after it use the bound time labels and seek bar.
    ButterKnife.bind(this, container);
    this.container = container;
    this.textViewPlayTime.setText(formatTime(0L));
    this.textViewRecTime.setText(formatTime(0L));
    this.seekBarPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
          
          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {}
          
          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
            // Only the final position after a drag is sent, not every intermediate progress value.
            if (seekBar != null)
              RecordingView.this.seekPlayer(seekBar.getProgress()); 
          }
        });
  }
  
  private void seekPlayer(int position) {
    this.controller.seekTo(position);
  }
  
  @OnClick(R.id.buttonAction)
  void actionClick() {
    this.controller.onActionClick();
  }
  
  @OnClick(R.id.buttonRecBin)
  void binRecording() {
    this.controller.deleteRecording();
  }
  
  @OnClick(R.id.buttonCancel)
  void cancel() {
    this.controller.cancel();
  }
  
  /**
   * Takes milliseconds and shows two-digit minutes and seconds (a length, not a time of day).
   */
  private String formatTime(long millis) {
    // Example: 125000 ms gives minutes 2 and seconds 125 % 60 = 5, so "02:05". Minutes wrap at 60,
    // so 3600000 ms shows "00:00". Locale.US fixes the digit characters.
    return String.format(Locale.US, "%02d:%02d", millis / 60000 % 60, millis / 1000 % 60);
  }
  
  @OnClick(R.id.buttonPause)
  void pause() {
    this.controller.pause();
  }
  
  @OnClick(R.id.buttonPlay)
  void play() {
    this.controller.play();
  }
  
  /**
   * Hides both the recording and the player panels, restores the start label and the play button,
   * and zeroes the recording time.
   */
  void resetRecording() {
    this.textViewRecTime.setText(formatTime(0L));
    this.recordingView.setVisibility(View.GONE);
    this.playerView.setVisibility(View.GONE);
    this.buttonAction.setText(R.string.rec_start);
    showPlayButton();
  }
  
  @OnClick(R.id.buttonSendRec)
  void sendRecording() {
    this.controller.sendRecording();
  }
  
  void setContainerVisible(boolean visible) {
    this.container.setVisibility(visible ? View.VISIBLE : View.GONE);
  }
  
  void setMaxProgress(long millis) {
    // The cast keeps only the low 32 bits. Lengths under Integer.MAX_VALUE ms, about 24 days, keep
    // their value.
    this.seekBarPlayer.setMax((int)millis);
  }
  
  void setController(MessengerController controller) {
    this.controller = controller;
  }
  
  void showPauseButton() {
    this.playButton.setVisibility(View.GONE);
    this.pauseButton.setVisibility(View.VISIBLE);
  }
  
  void showPlayButton() {
    this.playButton.setVisibility(View.VISIBLE);
    this.pauseButton.setVisibility(View.GONE);
  }
  
  void showPlayProgress(long millis) {
    this.textViewPlayTime.setText(formatTime(millis));
    // Uses the same millisecond unit as setMaxProgress, so progress 30000 on a max of 60000 puts
    // the thumb halfway.
    this.seekBarPlayer.setProgress((int)millis);
  }
  
  /**
   * The recording panel is swapped for the player. The recording time goes back to 00:00, and the
   * action button gets the restart label.
   */
  void showPlayerState() {
    this.recordingView.setVisibility(View.GONE);
    this.textViewRecTime.setText(formatTime(0L));
    this.playerView.setVisibility(View.VISIBLE);
    this.buttonAction.setText(R.string.rec_restart);
  }
  
  void showRecordTime(int seconds) {
    // Seconds become milliseconds in int arithmetic. For example, 65 becomes 65000 and shows
    // "01:05".
    this.textViewRecTime.setText(formatTime(seconds * 1000));
  }
  
  /**
   * Shows the recording panel instead of the player, and the action button gets the finish label.
   */
  void showRecordingState() {
    this.recordingView.setVisibility(View.VISIBLE);
    this.playerView.setVisibility(View.GONE);
    this.buttonAction.setText(R.string.rec_finish);
  }
}
