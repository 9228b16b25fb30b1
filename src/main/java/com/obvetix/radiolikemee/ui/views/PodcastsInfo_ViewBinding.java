/*
 * Attaches PodcastsInfo to its close button, description text and close image found in source,
 * routing clicks on both close views to the dialog's dismiss handlers. Missing ids throw during
 * lookup. unbind clears the two fields and detaches both listeners, and may run only once per
 * instance.
 */
package com.obvetix.radiolikemee.ui.views;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

public class PodcastsInfo_ViewBinding implements Unbinder {
  private PodcastsInfo target;

  private View closeButtonView;

  private View closeImageView;

  public PodcastsInfo_ViewBinding(final PodcastsInfo target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.close_button_podcasts_info, "field 'closeButton' and method 'onCloseButton'");
    target.closeButton = Utils.castView(view, R.id.close_button_podcasts_info, "field 'closeButton'", LinearLayout.class);
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButton();
      }
    });
    // The description view is only stored and gets no click handler.
    target.podcastsText = Utils.findRequiredViewAsType(source, R.id.podcast_info_text, "field 'podcastsText'", CustomTextView.class);
    view = Utils.findRequiredView(source, R.id.close_image_podcasts_info, "method 'onCloseImageClicked'");
    closeImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseImageClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PodcastsInfo target = this.target;
    // target is cleared right after this check, so onDestroyView must reach unbind only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeButton = null;
    target.podcastsText = null;

    // Detaching the listeners stops later taps from calling into the fragment after its fields are
    // cleared.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    closeImageView.setOnClickListener(null);
    closeImageView = null;
  }
}
