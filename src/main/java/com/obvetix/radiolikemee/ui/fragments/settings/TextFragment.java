/*
 * Requests the "imprint" text when the fragment is created and shows progress until an answer
 * comes. On success, the text is wrapped in the webview_with_style HTML template and loaded into a
 * WebView. The template's colour and size come from the error TextView's style. On failure, the
 * WebView is hidden and the error cause message is shown. The text is kept in content, so a view
 * created again later reloads it without a new request.
 */
package com.obvetix.radiolikemee.ui.fragments.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.obvetix.radiolikemee.api.ApiRequests;
import com.obvetix.radiolikemee.parse.TextEncoding;
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment;
import com.obvetix.ui_controls.controls.fonts.utils.FontStyle;
import com.obvetix.ui_controls.controls.fonts.utils.FontUtils;

import de.antennemv.extra.R;

public class TextFragment extends BaseMainFragment {

  @BindView(R.id.webview)
  WebView webView;
  @BindView(R.id.textViewError)
  TextView errorTextView;

  /**
   * Both are set in onCreateView from errorTextView, so the HTML can only be built once a view
   * exists.
   */
  private String textColor;
  private String textSize;
  /** The text once it has come, for a view made again without onCreate. */
  private String content;

  private Unbinder unbinder;

  /**
   * The mask drops the alpha byte, leaving six hex digits: 0xFF336699 becomes "#336699".
   */
  private String formatColor(int color) {
    return String.format("#%06X", 0xFFFFFF & color);
  }

  public static BaseMainFragment newInstance() {
    BaseMainFragment fragment = new TextFragment();
    fragment.setArguments(new Bundle());
    return fragment;
  }

  /**
   * Pixels are divided by screen density and truncated: 24px at density 2.0 gives 12.
   */
  private int dimenToDp(int dimen) {
    return (int) (getResources().getDimension(dimen) / getResources().getDisplayMetrics().density);
  }

  private String buildHtml(String encodedContent) {
    // Returns null while detached; loadHtml then loads nothing, as it does while there is no view.
    if (getActivity() == null) {
      return null;
    }

    // Arguments fill the placeholders of the webview_with_style template
    return getString(R.string.webview_with_style,
        encodedContent,
        FontUtils.getFontPath(FontStyle.regular, getContext()), FontUtils.getFontPath(FontStyle.bold, getContext()),
        textSize, textColor,
        "18",
        textSize, textColor, "0",
        String.valueOf(dimenToDp(R.dimen.terms_content_margin_top)),
        String.valueOf(dimenToDp(R.dimen.terms_content_margin_bottom)),
        String.valueOf(dimenToDp(R.dimen.terms_content_margin_left_right)),
        String.valueOf(dimenToDp(R.dimen.terms_content_margin_left_right))
    );
  }

  private void showContent(String encodedContent) {
    hideProgress();
    // Stored before loading, so a response that arrives with no view is still shown when the view
    // is created.
    content = encodedContent;
    loadHtml(encodedContent);
  }

  private void loadHtml(String encodedContent) {
    String formatted = buildHtml(encodedContent);
    // webView is null between onDestroyView and the next onCreateView; content is kept, so nothing
    // is lost.
    if (formatted != null && webView != null) {
      webView.loadDataWithBaseURL(null, formatted, "text/html", TextEncoding.getEncoding(), null);
    }
  }

  private void showError(String errorMessage) {
    // The answer can come after the user has left the screen.
    if (webView == null) return;
    webView.setVisibility(View.GONE);
    errorTextView.setVisibility(View.VISIBLE);
    errorTextView.setText(errorMessage);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_text, container, false);
    unbinder = ButterKnife.bind(this, view);
    // A colour of 0 is fully transparent, so the page shows the layout background behind it.
    webView.setBackgroundColor(0);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setAllowFileAccess(true);
    textColor = formatColor(errorTextView.getCurrentTextColor());
    // The pixel text size divided by scaledDensity gives sp, truncated: 42px at 3.0 gives "14".
    textSize = String.valueOf((int) (errorTextView.getTextSize() / getResources().getDisplayMetrics().scaledDensity));
    // Covers a response that came before this view existed, or a view made again after
    // onDestroyView.
    if (content != null) loadHtml(content);

    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home && getActivity() != null) {
      getActivity().onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    showProgress();
    // The request is made in onCreate, not onCreateView, so it runs once per fragment instance
    // rather than once per view.
    ApiRequests.fetchText(getActivity(), "imprint",
        response -> showContent(response),
        error -> handleError(error), getRequestTag());
  }

  private void handleError(VolleyError errorResponse) {
    // Progress is always hidden, but a message is shown only when the error has a cause; otherwise
    // the screen stays without content.
    hideProgress();
    if (errorResponse != null && errorResponse.getCause() != null) {
      showError(errorResponse.getCause().getMessage());
    }
  }
}
