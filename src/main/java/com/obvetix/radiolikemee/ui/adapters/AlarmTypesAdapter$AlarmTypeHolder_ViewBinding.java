/*
 * Assigns the container, title, image and selected-marker views of an AlarmTypeHolder from its
 * layout, and clears them in unbind. ButterKnife.bind in the holder's constructor creates it, so
 * the fields are set before any bind. Each lookup fails if the id is missing or the view's type
 * differs, and the message names the field.
 */
package com.obvetix.radiolikemee.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

public class AlarmTypesAdapter$AlarmTypeHolder_ViewBinding implements Unbinder {
  private AlarmTypesAdapter.AlarmTypeHolder target;

  public AlarmTypesAdapter$AlarmTypeHolder_ViewBinding(AlarmTypesAdapter.AlarmTypeHolder target,
      View source) {
    this.target = target;

    target.itemContainer = Utils.findRequiredViewAsType(source, R.id.item_container, "field 'itemContainer'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.custom_alarm_item_title, "field 'tvTitle'", CustomTextView.class);
    target.itemImage = Utils.findRequiredViewAsType(source, R.id.custom_alarm_item_image, "field 'itemImage'", ImageView.class);
    target.selectedImage = Utils.findRequiredViewAsType(source, R.id.alarm_type_selected_image, "field 'selectedImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    AlarmTypesAdapter.AlarmTypeHolder target = this.target;
    // Calling unbind again throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemContainer = null;
    target.tvTitle = null;
    target.itemImage = null;
    target.selectedImage = null;
  }
}
