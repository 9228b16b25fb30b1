/*
 * Finds each of the fragment's views in the inflated layout by id, checks its type, and stores it
 * in the fragment's package-visible fields. It works as the fragment's Unbinder, and unbind
 * reverses the lookup by nulling those fields. The fragment's getters rely on those nulls to fall
 * back to their defaults.
 */
package com.obvetix.radiolikemee.ui.fragments.alarm.setalarm;

import android.view.View;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

public class AlarmOptionsFragment_ViewBinding implements Unbinder {
  private AlarmOptionsFragment target;

  public AlarmOptionsFragment_ViewBinding(AlarmOptionsFragment target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type; the quoted field name is used only
    // in that error message.
    target.volumeBar = Utils.findRequiredViewAsType(source, R.id.seek_bar_volume, "field 'volumeBar'", SeekBar.class);
    target.vibrationToggle = Utils.findRequiredViewAsType(source, R.id.vibration_toggle_button, "field 'vibrationToggle'", ToggleButton.class);
    target.snoozeToggle = Utils.findRequiredViewAsType(source, R.id.sleep_toggle_button, "field 'snoozeToggle'", ToggleButton.class);
    target.snoozeTitle = Utils.findRequiredViewAsType(source, R.id.sleep_title, "field 'snoozeTitle'", CustomTextView.class);
    target.vibrationTitle = Utils.findRequiredViewAsType(source, R.id.vibration_title, "field 'vibrationTitle'", CustomTextView.class);
    target.snoozeText = Utils.findRequiredViewAsType(source, R.id.sleep_text, "field 'snoozeText'", CustomTextView.class);
    target.vibrationText = Utils.findRequiredViewAsType(source, R.id.vibration_text, "field 'vibrationText'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    AlarmOptionsFragment target = this.target;
    // A second unbind call fails here, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, isVibrationEnabled and isSnoozeEnabled return true and getVolume returns
    // defaultVolume.
    target.volumeBar = null;
    target.vibrationToggle = null;
    target.snoozeToggle = null;
    target.snoozeTitle = null;
    target.vibrationTitle = null;
    target.snoozeText = null;
    target.vibrationText = null;
  }
}
