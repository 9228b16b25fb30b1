/*
 * Connects a SettingsFragment to its layout. Six views are stored in the fragment's fields, and
 * nine views get click listeners that forward to the fragment's handlers. Four views are both
 * fields and click targets, two are fields only, and five are click targets only. Each clicked
 * view is also kept here so unbind() can detach its listener after the fragment's view fields are
 * nulled; unbind() works once and throws when repeated.
 */
package com.obvetix.radiolikemee.ui.fragments.settings;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvetix.ui_controls.controls.fonts.CustomButton;

import de.antennemv.extra.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind(); a null value means the binding was already
   * released.
   */
  private SettingsFragment target;

  /**
   * Views held only so their listeners can be removed in unbind(). For the profile, stream
   * quality, contact, privacy and imprint views, these fields are the only references in the
   * binding.
   */
  private View loginLogoutView;

  private View clearCacheView;

  private View devModeView;

  private View enableWwdView;

  private View profileView;

  private View streamQualityView;

  private View contactView;

  private View privacyView;

  private View imprintView;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the quoted description if the id is missing from source, and
    // castView throws if the view has the wrong type, so layout mismatches show up when the
    // fragment's view is created.
    view = Utils.findRequiredView(source, R.id.settings_login_logout, "field 'loginLogout' and method 'onLoginLogoutCLick'");
    target.loginLogout = Utils.castView(view, R.id.settings_login_logout, "field 'loginLogout'", Button.class);
    loginLogoutView = view;
    // DebouncingOnClickListener ignores clicks that come in quick succession, so a double tap on
    // login or logout runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginLogoutCLick();
      }
    });
    target.textViewVersion = Utils.findRequiredViewAsType(source, R.id.textViewVersion, "field 'textViewVersion'", TextView.class);
    target.federatedID = Utils.findRequiredViewAsType(source, R.id.federatedID, "field 'federatedID'", TextView.class);
    view = Utils.findRequiredView(source, R.id.settings_clear_cache, "field 'clearCache' and method 'onClearCacheCLick'");
    target.clearCache = Utils.castView(view, R.id.settings_clear_cache, "field 'clearCache'", CustomButton.class);
    clearCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClearCacheCLick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonDevMode, "field 'buttonDevMode' and method 'onDevModeClicked'");
    // The field is typed View, so the found view is assigned directly without a cast.
    target.buttonDevMode = view;
    devModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDevModeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_enable_wwd, "field 'enableWdwButton' and method 'onEnableWwdClicked'");
    target.enableWdwButton = Utils.castView(view, R.id.settings_enable_wwd, "field 'enableWdwButton'", Button.class);
    enableWwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEnableWwdClicked();
      }
    });
    // This is the only handler here that gets the clicked view, which onProfileCLick uses to
    // schedule setting that view enabled again.
    view = Utils.findRequiredView(source, R.id.settings_profile, "method 'onProfileCLick'");
    profileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onProfileCLick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_stream_quality, "method 'onStreamQualityCLick'");
    streamQualityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStreamQualityCLick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_contact, "method 'onContactCLick'");
    contactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContactCLick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_privacy, "method 'onPrivacyCLick'");
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrivacyCLick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_imprint, "method 'onImprintCLick'");
    imprintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImprintCLick();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is taken into a local and the field is cleared first, so the null check fires on
    // any later call.
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the six fields bound in the constructor are cleared; click-only views were never stored
    // on the fragment.
    target.loginLogout = null;
    target.textViewVersion = null;
    target.federatedID = null;
    target.clearCache = null;
    target.buttonDevMode = null;
    target.enableWdwButton = null;

    // Each listener's anonymous class holds the fragment through the captured constructor
    // parameter, so removing the listener drops that reference from the view.
    loginLogoutView.setOnClickListener(null);
    loginLogoutView = null;
    clearCacheView.setOnClickListener(null);
    clearCacheView = null;
    devModeView.setOnClickListener(null);
    devModeView = null;
    enableWwdView.setOnClickListener(null);
    enableWwdView = null;
    profileView.setOnClickListener(null);
    profileView = null;
    streamQualityView.setOnClickListener(null);
    streamQualityView = null;
    contactView.setOnClickListener(null);
    contactView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
    imprintView.setOnClickListener(null);
    imprintView = null;
  }
}
