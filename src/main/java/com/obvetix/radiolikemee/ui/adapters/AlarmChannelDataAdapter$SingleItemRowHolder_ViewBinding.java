/*
 * Assigns the image, selected-marker and title views of a SingleItemRowHolder from its row layout,
 * and unbind sets them back to null. It is created through ButterKnife.bind in the holder's
 * constructor. Each lookup fails if its id is absent or the view has another type.
 */
package com.obvetix.radiolikemee.ui.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

public class AlarmChannelDataAdapter$SingleItemRowHolder_ViewBinding implements Unbinder {
  private AlarmChannelDataAdapter.SingleItemRowHolder target;

  public AlarmChannelDataAdapter$SingleItemRowHolder_ViewBinding(
      AlarmChannelDataAdapter.SingleItemRowHolder target, View source) {
    this.target = target;

    target.itemImage = Utils.findRequiredViewAsType(source, R.id.single_item_image, "field 'itemImage'", ImageView.class);
    target.selectedImage = Utils.findRequiredViewAsType(source, R.id.stream_selected_image, "field 'selectedImage'", ImageView.class);
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'titleTV'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    AlarmChannelDataAdapter.SingleItemRowHolder target = this.target;
    // A second call to unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemImage = null;
    target.selectedImage = null;
    target.titleTV = null;
  }
}
