/*
 * Binds the three quality rows of a StreamQualityFragment view to its fields and routes their
 * clicks to its three handlers. unbind reverses both steps. The row Views are also kept here, so
 * their listeners can still be removed after the fragment's fields are nulled.
 */
package com.obvetix.radiolikemee.ui.fragments.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

public class StreamQualityFragment_ViewBinding implements Unbinder {

  private StreamQualityFragment target;

  private View highQualityView;

  private View mediumQualityView;

  private View lowQualityView;

  public StreamQualityFragment_ViewBinding(final StreamQualityFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails at once if the layout lacks the id; the description string names the
    // field and method for that failure.
    view = Utils.findRequiredView(source, R.id.high_quality_select, "field 'highQuality' and method 'onHighQltPressed'");
    target.highQuality = Utils.castView(view, R.id.high_quality_select, "field 'highQuality'", CustomTextView.class);
    highQualityView = view;
    // Butter Knife's DebouncingOnClickListener drops clicks that arrive in quick succession, so a
    // rapid double tap does not open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHighQltPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.medium_quality_select, "field 'mediumQuality' and method 'onMediumQltPressed'");
    target.mediumQuality = Utils.castView(view, R.id.medium_quality_select, "field 'mediumQuality'", CustomTextView.class);
    mediumQualityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMediumQltPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.low_quality_select, "field 'lowQuality' and method 'onLowQltPressed'");
    target.lowQuality = Utils.castView(view, R.id.low_quality_select, "field 'lowQuality'", CustomTextView.class);
    lowQualityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLowQltPressed();
      }
    });
  }

  @Override
  public void unbind() {
    StreamQualityFragment target = this.target;
    // A second unbind call throws instead of passing silently.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // target is nulled first, so the guard above catches any later call.
    this.target = null;

    target.highQuality = null;
    target.mediumQuality = null;
    target.lowQuality = null;

    // Removing the listeners stops clicks from reaching a fragment whose view has been destroyed.
    highQualityView.setOnClickListener(null);
    highQualityView = null;
    mediumQualityView.setOnClickListener(null);
    mediumQualityView = null;
    lowQualityView.setOnClickListener(null);
    lowQualityView = null;
  }
}
