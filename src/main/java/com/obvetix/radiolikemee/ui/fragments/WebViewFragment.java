/*
 * Shows a web page inside the content area, with a progress bar that tracks loading. newInstance
 * stores the URL under "arg_url"; onCreateView inflates and binds the views; onActivityCreated
 * reads the URL and configures the WebView, with cookies, JavaScript, DOM storage, a custom user
 * agent and an "x-layout-type: app" header, before loading it. ProgressWebChromeClient updates the
 * bar as the page loads. Pause and resume are passed on to the WebView, and onDestroyView destroys
 * it before the bindings are cleared.
 */
package com.obvetix.radiolikemee.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvetix.radiolikemee.parse.Logger;

import de.antennemv.extra.R;

import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends ContentFragment {

    /**
     * Tag used for the log line written when a URL is loaded.
     */
    public static final String TAG = WebViewFragment.class.getSimpleName();

    @BindView(R.id.web_view)
    WebView webView;

    @BindView(R.id.progress_bar_web_view)
    ProgressBar progressBar;

    private Unbinder unbinder;

    public static ContentFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("arg_url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Static and holding only the bar, so the client keeps no reference to the fragment.
     */
    public static class ProgressWebChromeClient extends WebChromeClient {

        private ProgressBar progressBar;

        public ProgressWebChromeClient(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                // Values from 1 to 99 show the bar, for example 40 makes it visible at 40%, and
                // 100 hides it; 0 sets the progress but leaves visibility unchanged.
                if (newProgress > 0 && newProgress < 100 && progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Must run before unbind, which sets webView to null; the other order would fail with a
        // NullPointerException.
        webView.destroy();
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView along with the fragment, and onResume restarts it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow is treated as back; the item is still passed on to super.
        if (menuItem.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the bound webView and progressBar already exist.
        String url = getArguments().getString("arg_url");
        setupWebView(webView, url, progressBar);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(WebView webView, String url, ProgressBar progressBar) {
        CookieManager cookieManager = CookieManager.getInstance();
        // CookieManager is process-wide, so this setting applies to every WebView in the app.
        cookieManager.setAcceptCookie(true);

        final WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Replaces the whole default user agent string rather than appending to it.
        webSettings.setUserAgentString("radiolikemee");

        // A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new ProgressWebChromeClient(progressBar));
        // These extra headers are sent only with this first request, not with later navigations
        // inside the page.
        Map<String, String> headers = new HashMap<>();
        headers.put("x-layout-type", "app");
        webView.loadUrl(url, headers);
        Logger.log(TAG, "initialize: loading Url: " + url);
    }

}
