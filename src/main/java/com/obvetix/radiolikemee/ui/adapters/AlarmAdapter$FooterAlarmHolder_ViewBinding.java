/*
 * Connects a FooterAlarmHolder to its layout. The constructor finds the add-alarm view, stores it
 * in the holder's addAlarm field and sends its clicks to onAddNewButtonClicked, and unbind undoes
 * both. ButterKnife.bind in the holder's constructor creates it.
 */
package com.obvetix.radiolikemee.ui.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvetix.ui_controls.controls.fonts.CustomDrawableButton;

import de.antennemv.extra.R;

public class AlarmAdapter$FooterAlarmHolder_ViewBinding implements Unbinder {
  private AlarmAdapter.FooterAlarmHolder target;

  /**
   * Kept so that unbind can detach the click listener later.
   */
  private View clickView;

  public AlarmAdapter$FooterAlarmHolder_ViewBinding(final AlarmAdapter.FooterAlarmHolder target,
      View source) {
    this.target = target;

    View clickView = Utils.findRequiredView(source, R.id.add_alarm_footer_action, "field 'addAlarm' and method 'onAddNewButtonClicked'");
    target.addAlarm = Utils.castView(clickView, R.id.add_alarm_footer_action, "field 'addAlarm'", CustomDrawableButton.class);
    this.clickView = clickView;
    // The debouncing listener suppresses rapid repeat clicks before calling the holder.
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onAddNewButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AlarmAdapter.FooterAlarmHolder target = this.target;
    // A second call to unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addAlarm = null;

    clickView.setOnClickListener(null);
    clickView = null;
  }
}
