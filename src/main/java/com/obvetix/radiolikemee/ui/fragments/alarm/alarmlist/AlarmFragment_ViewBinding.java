/*
 * Binds AlarmFragment's recyclerView by looking it up by id in the given view. unbind clears both
 * that field and the target reference, so calling unbind a second time throws
 * IllegalStateException.
 */
package com.obvetix.radiolikemee.ui.fragments.alarm.alarmlist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import de.antennemv.extra.R;

import butterknife.internal.Utils;

public class AlarmFragment_ViewBinding implements Unbinder {
  private AlarmFragment target;

  public AlarmFragment_ViewBinding(AlarmFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_alarm, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AlarmFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
