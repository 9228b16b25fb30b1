/*
 * Binds NarratorsFragment's recycler by looking it up by id in the given view. unbind clears both
 * that field and the target reference, so calling unbind a second time throws
 * IllegalStateException.
 */
package com.obvetix.radiolikemee.ui.fragments.alarm.narrators;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import de.antennemv.extra.R;

import butterknife.internal.Utils;

public class NarratorsFragment_ViewBinding implements Unbinder {
  private NarratorsFragment target;

  public NarratorsFragment_ViewBinding(NarratorsFragment target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler_view_narrators, "field 'recycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    NarratorsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}
