/*
 * Binds each view field of SleepCountdownFragment from the inflated layout and wires the
 * play/pause button to onPlayPauseClicked. unbind reverses this by clearing those fields and the
 * click listener, and it may run only once.
 */
package com.obvetix.radiolikemee.ui.fragments.sleep;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvetix.radiolikemee.ui.views.ResizableProgressBar;
import com.obvetix.ui_controls.controls.SnappingRecyclerView;
import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

/**
 * View bindings for {@link SleepCountdownFragment}
 */
public class SleepCountdownFragment_ViewBinding implements Unbinder {
  private SleepCountdownFragment target;

  /**
   * Kept so unbind can detach the click listener from the button.
   */
  private View playPauseView;

  /**
   * Each lookup is a required one, so a layout that lacks any of these ids fails here with the
   * quoted field name.
   */
  public SleepCountdownFragment_ViewBinding(SleepCountdownFragment target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ResizableProgressBar.class);
    target.channelLayout = Utils.findRequiredViewAsType(source, R.id.channel_layout_sleep_countdown, "field 'channelLayout'", LinearLayout.class);
    target.channelName = Utils.findRequiredViewAsType(source, R.id.channel_name_sleep_countdown, "field 'channelName'", CustomTextView.class);
    target.soundLayout = Utils.findRequiredViewAsType(source, R.id.sound_layout_sleep_countdown, "field 'soundLayout'", LinearLayout.class);
    target.soundName = Utils.findRequiredViewAsType(source, R.id.sound_name_sleep_countdown, "field 'soundName'", CustomTextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar_sound_sleep_timer, "field 'seekBar'", SeekBar.class);
    target.soundDuration = Utils.findRequiredViewAsType(source, R.id.sound_duration_sleep_countdown, "field 'soundDuration'", CustomTextView.class);
    target.countdownMinutes = Utils.findRequiredViewAsType(source, R.id.countdown_minutes, "field 'countdownMinutes'", SnappingRecyclerView.class);
    target.countdownSeconds = Utils.findRequiredViewAsType(source, R.id.countdown_seconds, "field 'countdownSeconds'", CustomTextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.play_pause_sleep_countdown, "field 'playPauseButton' and method 'onPlayPauseClicked'");
    target.playPauseButton = Utils.castView(view, R.id.play_pause_sleep_countdown, "field 'playPauseButton'", ImageView.class);
    playPauseView = view;
    // DebouncingOnClickListener drops clicks that follow too closely, so fast repeated taps toggle
    // playback once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onPlayPauseClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SleepCountdownFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // After this, the fragment's view fields read null; the timer callbacks in the fragment
    // null-check several of them.
    target.progressBar = null;
    target.channelLayout = null;
    target.channelName = null;
    target.soundLayout = null;
    target.soundName = null;
    target.seekBar = null;
    target.soundDuration = null;
    target.countdownMinutes = null;
    target.countdownSeconds = null;
    target.playPauseButton = null;

    // Detaching the listener stops later clicks from reaching a fragment whose views are unbound.
    playPauseView.setOnClickListener(null);
    playPauseView = null;
  }
}
