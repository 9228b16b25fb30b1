/*
 * Connects RecordingView's fields to views in a layout and routes six button clicks to its methods
 * through ButterKnife helpers. The constructor looks up each view and stores it on the target, and
 * findRequiredView fails with an exception when a view is absent. Each click goes through
 * DebouncingOnClickListener, which ignores rapid repeat clicks. unbind may run only once: it
 * clears the target's fields and the button listeners, and a second call throws.
 */
package com.obvetix.radiolikemee.ui.fragments.messenger;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

public class RecordingView_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which then serves as the already-unbound check.
   */
  private RecordingView target;

  /**
   * The button views are kept only so unbind can remove their click listeners.
   */
  private View viewButtonAction;

  private View viewButtonPlay;

  private View viewButtonPause;

  private View viewButtonCancel;

  private View viewButtonRecBin;

  private View viewButtonSendRec;

  public RecordingView_ViewBinding(RecordingView target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the exception message when the view is missing or of
    // the wrong type.
    view = Utils.findRequiredView(source, R.id.buttonAction, "field 'buttonAction' and method 'actionClick'");
    target.buttonAction = Utils.castView(view, R.id.buttonAction, "field 'buttonAction'", Button.class);
    viewButtonAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionClick();
      }
    });
    // These views are stored with no click handling.
    target.recordingView = Utils.findRequiredView(source, R.id.recordingView, "field 'recordingView'");
    target.playerView = Utils.findRequiredView(source, R.id.playerView, "field 'playerView'");
    view = Utils.findRequiredView(source, R.id.buttonPlay, "field 'playButton' and method 'play'");
    target.playButton = view;
    viewButtonPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.play();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonPause, "field 'pauseButton' and method 'pause'");
    target.pauseButton = view;
    viewButtonPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pause();
      }
    });
    target.textViewPlayTime = Utils.findRequiredViewAsType(source, R.id.textViewPlayTime, "field 'textViewPlayTime'", CustomTextView.class);
    target.seekBarPlayer = Utils.findRequiredViewAsType(source, R.id.seekBarPlayer, "field 'seekBarPlayer'", SeekBar.class);
    target.micView = Utils.findRequiredView(source, R.id.micView, "field 'micView'");
    target.textViewRecTime = Utils.findRequiredViewAsType(source, R.id.textViewRecTime, "field 'textViewRecTime'", CustomTextView.class);
    // Cancel, bin and send are only click targets; RecordingView has no field for them.
    view = Utils.findRequiredView(source, R.id.buttonCancel, "method 'cancel'");
    viewButtonCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonRecBin, "method 'binRecording'");
    viewButtonRecBin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.binRecording();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonSendRec, "method 'sendRecording'");
    viewButtonSendRec = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendRecording();
      }
    });
  }

  @Override
  public void unbind() {
    RecordingView target = this.target;
    // A second unbind fails here instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the target from holding views of a layout it no longer uses.
    target.buttonAction = null;
    target.recordingView = null;
    target.playerView = null;
    target.playButton = null;
    target.pauseButton = null;
    target.textViewPlayTime = null;
    target.seekBarPlayer = null;
    target.micView = null;
    target.textViewRecTime = null;

    // Removing the listeners releases the click handlers' references to the target.
    viewButtonAction.setOnClickListener(null);
    viewButtonAction = null;
    viewButtonPlay.setOnClickListener(null);
    viewButtonPlay = null;
    viewButtonPause.setOnClickListener(null);
    viewButtonPause = null;
    viewButtonCancel.setOnClickListener(null);
    viewButtonCancel = null;
    viewButtonRecBin.setOnClickListener(null);
    viewButtonRecBin = null;
    viewButtonSendRec.setOnClickListener(null);
    viewButtonSendRec = null;
  }
}
