/*
 * Connects a narrator row holder to the views of its inflated row. The constructor finds the
 * layout, title and check views by id under the row view and stores them in the holder, and unbind
 * sets them back to null.
 */
package com.obvetix.radiolikemee.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.antennemv.extra.R;

public class NarratorsAdapter$NarratorHolder_ViewBinding implements Unbinder {
  private NarratorsAdapter.NarratorHolder target;

  public NarratorsAdapter$NarratorHolder_ViewBinding(NarratorsAdapter.NarratorHolder target,
      View source) {
    this.target = target;

    target.layout = Utils.findRequiredViewAsType(source, R.id.narrator_item_layout, "field 'layout'", LinearLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.narrator_title, "field 'title'", TextView.class);
    target.check = Utils.findRequiredViewAsType(source, R.id.narrator_check, "field 'check'", ImageView.class);
  }

  @Override
  public void unbind() {
    NarratorsAdapter.NarratorHolder target = this.target;
    // A second unbind throws, because the first call has already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.title = null;
    target.check = null;
  }
}
