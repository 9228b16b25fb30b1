/*
 * Binds AlarmActivity's annotated fields to views found in the given source view and routes stop
 * and snooze clicks to the activity's handlers through debouncing listeners. The two click views
 * are kept so unbind can remove their listeners, and unbind clears every bound field; a second
 * unbind throws because the target is already null.
 */
package com.obvetix.radiolikemee.ui.screens.alarm;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvetix.ui_controls.controls.fonts.CustomButton;
import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

public class AlarmActivity_ViewBinding implements Unbinder {
  private AlarmActivity target;

  private View stopButtonView;
  private View snoozeButtonView;

  public AlarmActivity_ViewBinding(final AlarmActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the quoted description when the id is missing or the view
    // has the wrong type.
    target.welcomeText = Utils.findRequiredViewAsType(source, R.id.welcome_message_alarm_preview,
        "field 'welcomeText'", CustomTextView.class);
    view = Utils.findRequiredView(source, R.id.stop_button_alarm_preview, "field 'stopButton' and method 'onStopButtonClicked'");
    target.stopButton = Utils.castView(view, R.id.stop_button_alarm_preview,
        "field 'stopButton'", CustomButton.class);
    stopButtonView = view;
    // Debouncing drops clicks arriving too soon after an earlier one, on top of the activity
    // disabling the button itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onStopButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.snooze_button_alarm_preview, "field 'snoozeButton' and method 'onSnoozeButtonClicked'");
    target.snoozeButton = Utils.castView(view, R.id.snooze_button_alarm_preview,
        "field 'snoozeButton'", LinearLayout.class);
    snoozeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSnoozeButtonClicked();
      }
    });
    target.time = Utils.findRequiredViewAsType(source, R.id.time_alarm_preview,
        "field 'time'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    AlarmActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields so a repeated unbind reaches the null check above and throws.
    this.target = null;

    target.welcomeText = null;
    target.stopButton = null;
    target.snoozeButton = null;
    target.time = null;

    stopButtonView.setOnClickListener(null);
    stopButtonView = null;
    snoozeButtonView.setOnClickListener(null);
    snoozeButtonView = null;
  }
}
