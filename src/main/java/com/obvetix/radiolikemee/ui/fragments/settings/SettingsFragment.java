/*
 * Runs the settings screen. It shows the app version and login state, opens sub-screens through
 * showFragment, clears the image cache, and logs the user in or out through ApiService. Login goes
 * through RegisterActivity with request code 1001, and an open_profile extra carried there and
 * back decides whether the profile screen opens once the result arrives. Non-release builds also
 * fetch the Firebase instance token for display and show a button that opens DebugActivity. Views
 * are bound in onCreateView, and settings only exists after onActivityCreated.
 */
package com.obvetix.radiolikemee.ui.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obvetix.radiolikemee.DebugActivity;
import com.obvetix.radiolikemee.api.ApiService;
import com.obvetix.radiolikemee.commons.image.ImageLoader;
import com.obvetix.radiolikemee.notification2.WdwAlerts;
import com.obvetix.radiolikemee.parse.BuildVariant;
import com.obvetix.radiolikemee.preferences.AppSettings;
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment;
import com.obvetix.radiolikemee.ui.registration.RegisterActivity;
import com.obvetix.ui_controls.controls.fonts.CustomButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import de.antennemv.extra.R;

public class SettingsFragment extends BaseMainFragment {

  /**
   * Log tag taken from the class name.
   */
  private static final String TAG = SettingsFragment.class.getSimpleName();
  private Unbinder unbinder;
  @BindView(R.id.settings_login_logout) protected Button loginLogout;
  @BindView(R.id.textViewVersion) protected TextView textViewVersion;
  @BindView(R.id.federatedID) protected TextView federatedID;
  @BindView(R.id.settings_clear_cache) protected CustomButton clearCache;
  @BindView(R.id.buttonDevMode) protected View buttonDevMode;
  @BindView(R.id.settings_enable_wwd) protected Button enableWdwButton;

  private AppSettings settings;

  public static BaseMainFragment newInstance() {
    return new SettingsFragment();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_settings, container, false);
    unbinder = ButterKnife.bind(this, view);

    // Reads the bound loginLogout, so it must follow ButterKnife.bind.
    updateLoginButton();

    // release builds show the version name only, other builds add the version code
    String versionString = "Version: %1$s";
    if (!BuildVariant.isRelease()) {
      versionString += " (%2$s)";
    }
    // The positional specifiers let either pattern take its arguments: a release build yields
    // "Version: 3.6.4", and any other build yields "Version: 3.6.4 (226)".
    String versionText;
    if (BuildVariant.isRelease()) {
      versionText = String.format(versionString, "3.6.4");
    } else {
      versionText = String
          .format(versionString, "3.6.4", String.valueOf(226));
    }
    textViewVersion.setText(versionText);

    // Evaluated once each time the view is created, so a change in the alert setting shows only
    // after the view is rebuilt.
    enableWdwButton.setVisibility(WdwAlerts.isWdwEnabled() ? View.VISIBLE : View.GONE);

    if (!BuildVariant.isRelease()) {
      FirebaseInstanceId.getInstance()
          .getInstanceId()
          .addOnCompleteListener(task -> {
            // A failed lookup is only logged, and the token view keeps the visibility the layout
            // gives it.
            if (!task.isSuccessful()) {
              Log.w(TAG, "getInstanceId failed", task.getException());
              return;
            }
            InstanceIdResult instanceIdResult = task.getResult();
            if (instanceIdResult != null && federatedID != null) {
              String token = instanceIdResult.getToken();
              federatedID.setText(String.format("Firebase token:%n%s", token));
              federatedID.setVisibility(View.VISIBLE);
              federatedID.setOnClickListener(new FederatedIdCopyListener(SettingsFragment.this));
            }
          });
      // Shown right away, whether or not the token request succeeds.
      buttonDevMode.setVisibility(View.VISIBLE);
    }

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // settings is assigned only here, and onStreamQualityCLick dereferences it without a null
    // check.
    settings = new AppSettings(getActivity());
  }

  @OnClick(R.id.settings_privacy) void onPrivacyCLick() {
    showFragment(PrivacyFragment.newInstance(), getString(R.string.privacy));
  }

  @OnClick(R.id.settings_imprint) void onImprintCLick() {
    showFragment(TextFragment.newInstance(), getString(R.string.imprint));
  }

  @OnClick(R.id.settings_stream_quality) void onStreamQualityCLick() {
    // The current quality goes into the new screen as a string, and the screen is added under
    // StreamQualityFragment.TAG.
    showFragment(StreamQualityFragment.newInstance(settings.getStreamQuality().toString()),
        getString(R.string.stream_quality), StreamQualityFragment.TAG);
  }

  @OnClick(R.id.settings_contact) void onContactCLick() {
    showFragment(ContactFragment.newInstance(), getString(R.string.contact), ContactFragment.TAG);
  }

  @OnClick(R.id.settings_clear_cache) void onClearCacheCLick() {
    // When getActivity() returns null, no message is shown and the cache is left untouched.
    if (getActivity() != null) {
      // Both the message and the cache clearing use the activity checked just above.
      showDialog(1, getString(R.string.clear_cache_message), null);
      ImageLoader.getInstance().clearCache(getActivity());
    }
  }

  @OnClick(R.id.settings_login_logout) void onLoginLogoutCLick() {
    FragmentActivity activity = getActivity();
    ApiService apiService = ApiService.obtain(activity);
    // When logged in, the code logs out, relabels the button, notifies the host and refreshes the
    // screen. The relabel comes after logout, so isLoggedIn already reports false.
    if (apiService.isLoggedIn()) {
      apiService.logout(activity);
      updateLoginButton();
      host.onLogout();
      refreshScreen();
    } else {
      // Passing false means a successful login only relabels the button and does not open the
      // profile.
      startRegistration(false);
    }
  }

  @OnClick(R.id.settings_profile) void onProfileCLick(View view) {
    // The profile needs a session. Without one, the user is sent to registration with open_profile
    // set, and onActivityResult opens the profile after a successful login.
    boolean isLoggedIn = ApiService.obtain(getActivity()).isLoggedIn();
    if (isLoggedIn) {
      showFragment(ProfileFragment.newInstance(false), getString(R.string.yout_profile));
      // The clicked row is set enabled again one second after the profile screen is shown.
      view.postDelayed(() -> view.setEnabled(true), 1000);
    } else {
      startRegistration(true);
    }
  }

  @OnClick(R.id.buttonDevMode) void onDevModeClicked() {
    startActivity(new Intent(getActivity(), DebugActivity.class));
  }

  @OnClick(R.id.settings_enable_wwd) void onEnableWwdClicked() {
    showFragment(WdwSettingsFragment.newInstance(), getString(R.string.wdw_settings_title));
  }

  private void startRegistration(boolean openProfile) {
    // The request code 1001 used below must match the check in onActivityResult.
    Intent loginIntent = RegisterActivity.createLoginIntent(getActivity());
    // RegisterActivity returns its launching Intent as the result, so this comes back to onActivityResult.
    loginIntent.putExtra("open_profile", openProfile);
    startActivityForResult(loginIntent, 1001);
  }

  private void updateLoginButton() {
    // The login state is read fresh on each call, so the label reflects a login or logout done
    // just before.
    if (ApiService.obtain(getActivity()).isLoggedIn()) {
      loginLogout.setText(R.string.logout);
    } else {
      loginLogout.setText(R.string.login);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any other result for 1001, such as a cancelled login, is ignored.
    super.onActivityResult(requestCode, resultCode, data);
    // 1001 is the request code used when opening the login screen
    if (resultCode == Activity.RESULT_OK
        && requestCode == 1001) {

      updateLoginButton();
      // A null Intent skips the profile step, but the button has already been relabelled.
      if (data != null && data.getBooleanExtra("open_profile", false)) {
        showFragment(ProfileFragment.newInstance(false), getString(R.string.yout_profile));
      }
    }
  }
}
