/*
 * Binds the three title choices in the login fragment's layout to its fields and sends each one's
 * clicks to the matching click method. The constructor handles each choice the same way. It looks
 * the view up by id, casts it to TextView for the fragment field, keeps the plain view here, and
 * installs a debouncing click listener. unbind reverses all of this and works only once.
 */
package com.obvetix.radiolikemee.ui.fragments.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.antennemv.extra.R;

public class SelectTitleFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A null here is how a second unbind call is detected.
   */
  private SelectTitleFragment target;
  private View selectTitleMrView;
  private View selectTitleMrsView;
  private View selectTitleOtherView;
  
  public SelectTitleFragment_ViewBinding(final SelectTitleFragment target, View source) {
    this.target = target;
    // findRequiredView throws if the id is not in the source view. The description string only
    // names the field and method in that error message.
    View mrView = Utils.findRequiredView(source, R.id.select_title_mr, "field 'selectTitleMr' and method 'selectTitleMrClick'");
    target.selectTitleMr = Utils.castView(mrView, R.id.select_title_mr, "field 'selectTitleMr'", TextView.class);
    this.selectTitleMrView = mrView;
    // ButterKnife's DebouncingOnClickListener ignores a click that arrives before an earlier
    // debounced click has finished being handled, so a double tap triggers the choice once.
    mrView.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.selectTitleMrClick();
          }
        });
    View mrsView = Utils.findRequiredView(source, R.id.select_title_mrs, "field 'selectTitleMrs' and method 'selectTitleMrsClick'");
    target.selectTitleMrs = Utils.castView(mrsView, R.id.select_title_mrs, "field 'selectTitleMrs'", TextView.class);
    this.selectTitleMrsView = mrsView;
    mrsView.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.selectTitleMrsClick();
          }
        });
    View otherView = Utils.findRequiredView(source, R.id.select_title_other, "field 'selectTitleOther' and method 'selectTitleOtherClick'");
    target.selectTitleOther = Utils.castView(otherView, R.id.select_title_other, "field 'selectTitleOther'", TextView.class);
    this.selectTitleOtherView = otherView;
    otherView.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.selectTitleOtherClick();
          }
        });
  }
  
  @Override
  public void unbind() {
    SelectTitleFragment selectTitleFragment = this.target;
    if (selectTitleFragment != null) {
      this.target = null;
      selectTitleFragment.selectTitleMr = null;
      selectTitleFragment.selectTitleMrs = null;
      selectTitleFragment.selectTitleOther = null;
      // The listeners refer to the fragment, so they are removed before the views are dropped.
      this.selectTitleMrView.setOnClickListener(null);
      this.selectTitleMrView = null;
      this.selectTitleMrsView.setOnClickListener(null);
      this.selectTitleMrsView = null;
      this.selectTitleOtherView.setOnClickListener(null);
      this.selectTitleOtherView = null;
      return;
    } 
    // Reached when target was already nulled by an earlier unbind call.
    throw new IllegalStateException("Bindings already cleared.");
  }
}
