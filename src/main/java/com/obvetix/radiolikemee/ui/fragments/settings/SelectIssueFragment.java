/*
 * Lets the user pick one of three issue categories. The current choice arrives as an argument and
 * is marked when the view is created. A tap marks the tapped entry, blocks further taps, and
 * reports the entry's label text to the host after 500 ms. The host gets the choice only if the
 * context this fragment is attached to implements IssueSelectionListener, and that reference lives
 * from onAttach to onDetach.
 */
package com.obvetix.radiolikemee.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment;

import de.antennemv.extra.R;

public class SelectIssueFragment extends BaseMainFragment {

  private static final String ARG_SELECTED = "arg_selected";

  private IssueSelectionListener listener;

  @BindView(R.id.select_technical) protected TextView selectTechnical;
  @BindView(R.id.select_praise_or_criticism) protected TextView selectPraiseOrCriticism;
  @BindView(R.id.select_other) protected TextView selectOther;

  private Unbinder unbinder;

  /**
   * The selected value is compared against the entries' displayed text, so it must match a label
   * exactly to be marked; a value that matches none leaves every entry unmarked.
   */
  public static BaseMainFragment newInstance(String selected) {
    final Bundle args = new Bundle();
    args.putString(ARG_SELECTED, selected);
    final SelectIssueFragment fragment = new SelectIssueFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Any other host context leaves listener null; selections are then highlighted but never
    // reported.
    if (context instanceof IssueSelectionListener) {
      listener = (IssueSelectionListener)context;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so that a delayed report firing after detachment does nothing instead of calling
    // into a host that is gone.
    listener = null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_select_issue, container, false);
    // Must come before highlightSelection below, which reads the bound TextViews.
    unbinder = ButterKnife.bind(this, view);

    if (getArguments() != null) {
      highlightSelection(getArguments().getString(ARG_SELECTED, ""));
    }

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The delayed runnable in selectIssue uses only listener and the captured label, not the bound
    // views, so it still works after this unbind nulls them.
    unbinder.unbind();
  }

  @OnClick(R.id.select_technical) protected void selectTechnicalClick() {
    // The label text itself is what the listener receives, not an id or index.
    selectIssue(selectTechnical.getText().toString());
  }

  @OnClick(R.id.select_praise_or_criticism) protected void selectPraiseOrCriticismClick() {
    selectIssue(selectPraiseOrCriticism.getText().toString());
  }

  @OnClick(R.id.select_other) protected void selectOtherClick() {
    selectIssue(selectOther.getText().toString());
  }

  private void selectIssue(final String issue) {
    // All three entries stop taking clicks before the delay starts, so a second tap cannot queue a
    // second report; nothing in this class makes them clickable again.
    disableClicks();
    highlightSelection(issue);
    // report the choice after a short delay so the highlight stays visible
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // Checked when the runnable runs rather than when it is posted, because onDetach may have
        // cleared the listener during the 500 ms wait.
        if (listener != null) {
          listener.onIssueSelected(issue);
        }
      }
    }, 500);
  }

  private void disableClicks() {
    selectTechnical.setClickable(false);
    selectPraiseOrCriticism.setClickable(false);
    selectOther.setClickable(false);
  }

  // shows an end drawable on the entry whose text equals the given issue
  private void highlightSelection(final String issue) {
    // TextUtils.equals compares content and accepts nulls, so a CharSequence label matches the
    // String argument when the characters agree. Each entry is set or cleared on its own, so two
    // entries with equal labels would both be marked.
    if (TextUtils.equals(selectTechnical.getText(), issue)) {
      selectTechnical
          .setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131230978, 0);
    } else {
      selectTechnical.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    if (TextUtils.equals(selectPraiseOrCriticism.getText(), issue)) {
      selectPraiseOrCriticism
          .setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131230978, 0);
    } else {
      selectPraiseOrCriticism.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    if (TextUtils.equals(selectOther.getText(), issue)) {
      selectOther.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131230978, 0);
    } else {
      selectOther.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
  }

  /**
   * Implemented by the hosting context to receive the chosen label.
   */
  public interface IssueSelectionListener {
    void onIssueSelected(String issue);
  }


}
