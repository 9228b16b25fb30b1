/*
 * Connects PhotoFragment to its views: the constructor looks up each required view, assigns
 * closeButton and imageViewLargePhoto, and attaches debounced click listeners that call
 * onCloseButton and onCloseImageClicked. It keeps its own references to the clicked views so
 * unbind can remove their listeners after clearing the fragment's fields. A missing id or wrong
 * view type throws during construction.
 */
package com.obvetix.radiolikemee.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.chrisbanes.photoview.PhotoView;

import de.antennemv.extra.R;

public class PhotoFragment_ViewBinding implements Unbinder {
  private PhotoFragment target;

  private View closeButtonView;

  private View closeImageView;

  public PhotoFragment_ViewBinding(final PhotoFragment target, View source) {
    this.target = target;

    View view;
    // The description string is used in the error message if the id is not found in the inflated
    // view.
    view = Utils.findRequiredView(source, R.id.close_button_photo, "field 'closeButton' and method 'onCloseButton'");
    target.closeButton = Utils.castView(view, R.id.close_button_photo, "field 'closeButton'", LinearLayout.class);
    closeButtonView = view;
    // Debounced so a quick double tap does not trigger the close handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButton();
      }
    });
    target.imageViewLargePhoto = Utils.findRequiredViewAsType(source, R.id.imageViewLargePhoto, "field 'imageViewLargePhoto'", PhotoView.class);
    view = Utils.findRequiredView(source, R.id.close_image_photo, "method 'onCloseImageClicked'");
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
    PhotoFragment target = this.target;
    // A second unbind throws instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeButton = null;
    target.imageViewLargePhoto = null;

    // Listeners are removed so the views no longer hold a reference to the fragment.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    closeImageView.setOnClickListener(null);
    closeImageView = null;
  }
}
