package com.obvetix.radiolikemee.ui.fragments.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.antennemv.extra.R;

/**
 * Binds the three title choices of SelectTitleFragment to its fields and sends each click to the
 * matching handler. unbind() undoes all of it.
 */
public class SelectTitleFragment_ViewBinding implements Unbinder {
  private SelectTitleFragment target;
  private View selectTitleMrView;
  private View selectTitleMrsView;
  private View selectTitleOtherView;
  
  public SelectTitleFragment_ViewBinding(final SelectTitleFragment paramSelectTitleFragment, View paramView) {
    this.target = paramSelectTitleFragment;
    // findRequiredView throws if the id is not in the given view, so the layout must contain all
    // three choices.
    View view = Utils.findRequiredView(paramView, R.id.select_title_mr, "field 'selectTitleMr' and method 'selectTitleMrClick'");
    paramSelectTitleFragment.selectTitleMr = Utils.castView(view, R.id.select_title_mr, "field 'selectTitleMr'", TextView.class);
    this.selectTitleMrView = view;
    // The debouncing listener ignores repeated clicks that arrive in quick succession, so a double
    // tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View param1View) {
            paramSelectTitleFragment.selectTitleMrClick();
          }
        });
    View view1 = Utils.findRequiredView(paramView, R.id.select_title_mrs, "field 'selectTitleMrs' and method 'selectTitleMrsClick'");
    paramSelectTitleFragment.selectTitleMrs = Utils.castView(view1, R.id.select_title_mrs, "field 'selectTitleMrs'", TextView.class);
    this.selectTitleMrsView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View param1View) {
            paramSelectTitleFragment.selectTitleMrsClick();
          }
        });
    View view2 = Utils.findRequiredView(paramView, R.id.select_title_other, "field 'selectTitleOther' and method 'selectTitleOtherClick'");
    paramSelectTitleFragment.selectTitleOther = Utils.castView(view2, R.id.select_title_other, "field 'selectTitleOther'", TextView.class);
    this.selectTitleOtherView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View param1View) {
            paramSelectTitleFragment.selectTitleOtherClick();
          }
        });
  }
  
  @Override
  public void unbind() {
    SelectTitleFragment selectTitleFragment = this.target;
    // A second unbind finds target null and throws. Clearing the listeners stops the views from
    // calling into the fragment.
    if (selectTitleFragment != null) {
      this.target = null;
      selectTitleFragment.selectTitleMr = null;
      selectTitleFragment.selectTitleMrs = null;
      selectTitleFragment.selectTitleOther = null;
      this.selectTitleMrView.setOnClickListener(null);
      this.selectTitleMrView = null;
      this.selectTitleMrsView.setOnClickListener(null);
      this.selectTitleMrsView = null;
      this.selectTitleOtherView.setOnClickListener(null);
      this.selectTitleOtherView = null;
      return;
    } 
    throw new IllegalStateException("Bindings already cleared.");
  }
}
