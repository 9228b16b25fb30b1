/*
 * Shows the backend's HTML privacy text in a WebView during the login flow. The text is fetched
 * each time the view is created, under the "IntroPrivacyFragment" request tag. The loading state
 * stays on until the text or an error arrives, and an error is shown in a dialog.
 */
package com.obvetix.radiolikemee.ui.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvetix.radiolikemee.api.ApiRequests;
import com.obvetix.radiolikemee.parse.TextEncoding;
import com.obvetix.radiolikemee.ui.fragments.BaseLoginFragment;

import de.antennemv.extra.R;

/** The privacy text inside the login flow: the backend's "privacy" text. */
public class IntroPrivacyFragment extends BaseLoginFragment {

    private WebView webView;

    public static BaseLoginFragment getInstance() {
        return new IntroPrivacyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_privacy, container, false);
        webView = view.findViewById(R.id.intro_privacy_webview);
        setLoading(true);
        ApiRequests.fetchText(requireContext(), "privacy", text -> {
            if (!isAdded()) return;
            setLoading(false);
            // The text is loaded as HTML data with no base URL, using the character encoding
            // supplied by TextEncoding.
            webView.loadDataWithBaseURL(null, text, "text/html", TextEncoding.getEncoding(), null);
        }, error -> {
            if (!isAdded()) return;
            setLoading(false);
            showDialog(0, error.getMessage(), null);
        }, "IntroPrivacyFragment");
        return view;
    }
}
