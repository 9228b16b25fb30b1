/*
 * Connects a wheel row holder to its inflated row by finding the text view by id and storing it in
 * the holder; unbind sets it back to null.
 */
package com.obvetix.radiolikemee.ui.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

public class WheelAdapter$WheelHolder_ViewBinding implements Unbinder {
  private WheelAdapter.WheelHolder target;

  public WheelAdapter$WheelHolder_ViewBinding(WheelAdapter.WheelHolder target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.wheel_item_text_view, "field 'text'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    WheelAdapter.WheelHolder target = this.target;
    // A second unbind throws, as the target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
