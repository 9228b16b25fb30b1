/*
 * Fills the seven view fields of an ItemAlarmHolder from its row layout and clears them again in
 * unbind. It is created by ButterKnife.bind in the holder's constructor, so every field is set
 * before onBindViewHolder uses it. Each lookup fails if its id is missing from the layout or the
 * view is not of the listed type, and the quoted text names the field in that error.
 */
package com.obvetix.radiolikemee.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvetix.ui_controls.controls.fonts.CustomButton;
import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

public class AlarmAdapter$ItemAlarmHolder_ViewBinding implements Unbinder {
  private AlarmAdapter.ItemAlarmHolder target;

  public AlarmAdapter$ItemAlarmHolder_ViewBinding(AlarmAdapter.ItemAlarmHolder target, View source) {
    // Stored so unbind can reach the holder. A null value marks the bindings as cleared.
    this.target = target;

    target.alarmLayout = Utils.findRequiredViewAsType(source, R.id.alarm_item_layout, "field 'alarmLayout'", LinearLayout.class);
    target.alarmTime = Utils.findRequiredViewAsType(source, R.id.alarm_time, "field 'alarmTime'", CustomTextView.class);
    target.alarmWeekdays = Utils.findRequiredViewAsType(source, R.id.item_alarm_weekdays, "field 'alarmWeekdays'", CustomTextView.class);
    target.alarmType = Utils.findRequiredViewAsType(source, R.id.item_alarm_type, "field 'alarmType'", CustomTextView.class);
    target.deleteIcon = Utils.findRequiredViewAsType(source, R.id.delete_icon_alarm_item, "field 'deleteIcon'", ImageView.class);
    target.alarmIcon = Utils.findRequiredViewAsType(source, R.id.alarm_icon_alarm_item, "field 'alarmIcon'", ImageView.class);
    target.deleteButton = Utils.findRequiredViewAsType(source, R.id.delete_button_alarm_item, "field 'deleteButton'", CustomButton.class);
  }

  @Override
  public void unbind() {
    AlarmAdapter.ItemAlarmHolder target = this.target;
    // Clearing twice is rejected with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.alarmLayout = null;
    target.alarmTime = null;
    target.alarmWeekdays = null;
    target.alarmType = null;
    target.deleteIcon = null;
    target.alarmIcon = null;
    target.deleteButton = null;
  }
}
