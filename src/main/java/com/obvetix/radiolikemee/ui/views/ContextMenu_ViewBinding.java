/*
 * Connects a ContextMenu to views found inside a source view: two of them are stored into the
 * menu's fields, and all six receive click handlers that call the matching menu method. Each
 * lookup throws if its id is absent from source, so the layout must contain all six ids.
 * DebouncingOnClickListener wraps each handler so that only one of several clicks in quick
 * succession gets through. unbind reverses the wiring once, detaching listeners and clearing both
 * the menu fields and the references held here.
 */
package com.obvetix.radiolikemee.ui.views;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

public class ContextMenu_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private ContextMenu target;

  private View closeMenuButtonView;

  private View setAsAlarmButtonView;

  private View closeImageView;

  private View favoriteItemView;

  private View sleepItemView;

  private View shareItemView;

  public ContextMenu_ViewBinding(final ContextMenu target, View source) {
    this.target = target;

    View view;
    // The description string is only used in the error message when the id is missing from source.
    view = Utils.findRequiredView(source, R.id.close_button_context_menu, "field 'closeMenuButton' and method 'onCloseButton'");
    // castView checks that the found view is a LinearLayout and throws otherwise.
    target.closeMenuButton = Utils.castView(view, R.id.close_button_context_menu, "field 'closeMenuButton'", LinearLayout.class);
    closeMenuButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.context_menu_item_alarm, "field 'setAsAlarmButton' and method 'onSetAsAlarmClicked'");
    target.setAsAlarmButton = Utils.castView(view, R.id.context_menu_item_alarm, "field 'setAsAlarmButton'", CustomTextView.class);
    setAsAlarmButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetAsAlarmClicked();
      }
    });
    // This view and the three after it only get a click handler; the menu holds no field for them,
    // so the reference kept here is the only way to detach the listener later.
    view = Utils.findRequiredView(source, R.id.close_image_context_menu, "method 'onCloseImageClicked'");
    closeImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseImageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.context_menu_item_favorite, "method 'onFollowClicked'");
    favoriteItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.context_menu_item_sleep, "method 'onSetSleepClicked'");
    sleepItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetSleepClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.context_menu_item_share, "method 'onShareClicked'");
    shareItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ContextMenu target = this.target;
    // A second unbind throws here instead of failing on the already nulled view references below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeMenuButton = null;
    target.setAsAlarmButton = null;

    closeMenuButtonView.setOnClickListener(null);
    closeMenuButtonView = null;
    setAsAlarmButtonView.setOnClickListener(null);
    setAsAlarmButtonView = null;
    closeImageView.setOnClickListener(null);
    closeImageView = null;
    favoriteItemView.setOnClickListener(null);
    favoriteItemView = null;
    sleepItemView.setOnClickListener(null);
    sleepItemView = null;
    shareItemView.setOnClickListener(null);
    shareItemView = null;
  }
}
