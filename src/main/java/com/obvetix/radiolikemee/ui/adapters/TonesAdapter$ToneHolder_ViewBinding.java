/*
 * Connects a tone row holder to its inflated row. The constructor finds the layout, icon, title
 * and check views by id under the row view and stores them in the holder, and unbind sets all four
 * back to null.
 */
package com.obvetix.radiolikemee.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.antennemv.extra.R;

public class TonesAdapter$ToneHolder_ViewBinding implements Unbinder {
  private TonesAdapter.ToneHolder target;

  public TonesAdapter$ToneHolder_ViewBinding(TonesAdapter.ToneHolder target, View source) {
    this.target = target;

    target.layout = Utils.findRequiredViewAsType(source, R.id.tone_item_layout, "field 'layout'", LinearLayout.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.tone_image, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tone_title, "field 'title'", TextView.class);
    target.check = Utils.findRequiredViewAsType(source, R.id.tone_check, "field 'check'", ImageView.class);
  }

  @Override
  public void unbind() {
    TonesAdapter.ToneHolder target = this.target;
    // A second unbind throws, since the first one has already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.icon = null;
    target.title = null;
    target.check = null;
  }
}
