/*
 * Shows three stream quality rows and marks the one named by the fragment arguments with a check
 * icon. A tap clears every mark and opens a confirmation dialog. On confirm, the tapped row is
 * marked again, the choice is saved through settings, the stream is stopped and started through
 * host, and the screen goes back. The arguments key written by newInstance is the one read in
 * onCreateView. settings is created in onCreate, and saveQuality relies on it being set by the
 * time any click arrives.
 */
package com.obvetix.radiolikemee.ui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obvetix.radiolikemee.preferences.AppSettings;
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment;
import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

public class StreamQualityFragment extends BaseMainFragment {

  public static final String TAG = StreamQualityFragment.class.getSimpleName();

  @BindView(R.id.high_quality_select)
  CustomTextView highQuality;
  @BindView(R.id.medium_quality_select)
  CustomTextView mediumQuality;
  @BindView(R.id.low_quality_select)
  CustomTextView lowQuality;

  private AppSettings settings;
  private Unbinder unbinder;

  /**
   * Passing 0 for all four drawable positions removes every compound drawable, so no row keeps a
   * check until a confirm callback sets one.
   */
  private void clearQualityIcons() {
    highQuality.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    mediumQuality.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    lowQuality.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
  }

  /**
   * The dialog callback can run after the fragment has left its activity, so the back press
   * happens only while an activity is present.
   */
  private void navigateBack() {
    if (getActivity() != null) {
      getActivity().onBackPressed();
    }
  }

  /**
   * The quality code is stored under the same key onCreateView reads; the codes it recognises are
   * "hq", "mq" and "lq".
   */
  public static BaseMainFragment newInstance(String quality) {
    Bundle args = new Bundle();
    args.putString("stream_quality_selected", quality);
    BaseMainFragment fragment = new StreamQualityFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The unbinder is created in onCreateView; unbinding nulls the row fields and drops their
    // click listeners.
    unbinder.unbind();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_stream_quality, container, false);
    unbinder = ButterKnife.bind(this, view);
    if (getArguments() != null) {
      // "hq" is used only when the key is missing. Any other unknown code, such as "xq", falls
      // through to the default branch, which also marks the high row.
      String streamQuality = getArguments().getString("stream_quality_selected", "hq");

      switch (streamQuality) {
        case "hq":
          highQuality.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_radio_checked, 0);
          break;
        case "mq":
          mediumQuality.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_radio_checked, 0);
          break;
        case "lq":
          lowQuality.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_radio_checked, 0);
          break;
        default:
          highQuality.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_radio_checked, 0);
          break;
      }
    } else {
      // With no arguments at all, the high row is marked.
      highQuality.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_radio_checked, 0);
    }
    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // The home item goes back, and super is still called either way.
      getActivity().onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created here, before any view or click exists, so saveQuality always finds it set.
    settings = new AppSettings(getActivity());
  }

  @OnClick(R.id.high_quality_select)
  public void onHighQltPressed() {
    clearQualityIcons();
    showConfirmationDialog(1, getResources().getString(R.string.stream_quality_high_message), (dialog, which) -> {
      // The view may have been unbound before the user confirms, so the field is checked for null
      // first.
      if (highQuality != null) {
        highQuality.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_radio_checked, 0);
      }
      if (getActivity() != null) {
        saveQuality(StreamQuality.HQ);
      }
      navigateBack();
    });
  }

  @OnClick(R.id.medium_quality_select)
  public void onMediumQltPressed() {
    clearQualityIcons();
    showConfirmationDialog(1, getResources().getString(R.string.stream_quality_medium_message), (dialog, which) -> {
      if (mediumQuality != null) {
        mediumQuality.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_radio_checked, 0);
      }
      if (getActivity() != null) {
        saveQuality(StreamQuality.MQ);
      }
      navigateBack();
    });
  }

  @OnClick(R.id.low_quality_select)
  public void onLowQltPressed() {
    clearQualityIcons();
    showConfirmationDialog(1, getResources().getString(R.string.stream_quality_low_message), (dialog, which) -> {
      if (lowQuality != null) {
        lowQuality.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkbox_radio_checked, 0);
      }
      if (getActivity() != null) {
        saveQuality(StreamQuality.LQ);
      }
      navigateBack();
    });
  }

  /**
   * The setting is written before host's stopStream and startStream calls run, so the stream is
   * restarted after the new value is stored.
   */
  private void saveQuality(StreamQuality quality) {
    settings.setStreamQuality(quality);
    host.stopStream();
    host.startStream();
  }
}
