/*
 * Connects a SelectIssueFragment to its layout. It looks up the three entry views, assigns them to
 * the fragment's fields, and routes each view's clicks to the matching handler. The same three
 * views are kept here so unbind() can detach their listeners after nulling the fragment's fields.
 * unbind() works once and throws on a repeat call.
 */
package com.obvetix.radiolikemee.ui.fragments.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.antennemv.extra.R;

public class SelectIssueFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); its null state is what makes a repeated unbind()
   * fail.
   */
  private SelectIssueFragment target;

  private View technicalView;

  private View praiseOrCriticismView;

  private View otherView;

  public SelectIssueFragment_ViewBinding(final SelectIssueFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source, and castView throws if the view is
    // not a TextView, so a mismatched layout fails here rather than at click time.
    view = Utils.findRequiredView(source, R.id.select_technical, "field 'selectTechnical' and method 'selectTechnicalClick'");
    target.selectTechnical = Utils.castView(view, R.id.select_technical, "field 'selectTechnical'", TextView.class);
    technicalView = view;
    // The debouncing listener ignores clicks that follow each other quickly, so a fast double tap
    // calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectTechnicalClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_praise_or_criticism, "field 'selectPraiseOrCriticism' and method 'selectPraiseOrCriticismClick'");
    target.selectPraiseOrCriticism = Utils.castView(view, R.id.select_praise_or_criticism, "field 'selectPraiseOrCriticism'", TextView.class);
    praiseOrCriticismView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectPraiseOrCriticismClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_other, "field 'selectOther' and method 'selectOtherClick'");
    target.selectOther = Utils.castView(view, R.id.select_other, "field 'selectOther'", TextView.class);
    otherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectOtherClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The field is nulled before any other clearing, so the null check above it rejects any later
    // call.
    SelectIssueFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectTechnical = null;
    target.selectPraiseOrCriticism = null;
    target.selectOther = null;

    // Each listener holds the fragment through the captured constructor parameter, so listeners
    // are detached explicitly rather than left on the views.
    technicalView.setOnClickListener(null);
    technicalView = null;
    praiseOrCriticismView.setOnClickListener(null);
    praiseOrCriticismView = null;
    otherView.setOnClickListener(null);
    otherView = null;
  }
}
