/*
 * Shows an update prompt: a WebView with JavaScript enabled loads the page URL passed in the
 * arguments, a checkbox stores its checked state through AlarmDefaults, and a cancel text closes
 * the host activity. newInstance packs the hard-update flag and the URL into the argument bundle,
 * and onCreateView reads both back to load the page and to decide whether the "don't show again"
 * row is visible. The checkbox and the cancel text both report to this fragment as their listener.
 */
package com.obvetix.radiolikemee.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.obvetix.radiolikemee.commons.AlarmDefaults;
import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

public class ForceUpdateFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * The keys "ARG_HARD_UPDATE" and "ARG_URL" are read back in onCreateView, so the two places
     * must use the same strings.
     */
    public static ForceUpdateFragment newInstance(boolean hardUpdate, String url) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("ARG_HARD_UPDATE", hardUpdate);
        bundle.putString("ARG_URL", url);
        ForceUpdateFragment forceUpdateFragment = new ForceUpdateFragment();
        forceUpdateFragment.setArguments(bundle);
        return forceUpdateFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_force_update, container, false);
        Bundle bundle = getArguments();
        WebView webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without arguments no page is loaded, and the "don't show again" row keeps whatever
        // visibility the layout gives it.
        if (bundle != null) {
            webView.loadUrl(bundle.getString("ARG_URL"));
        }

        CheckBox dontShowAgainCheckbox = view.findViewById(R.id.checkBox);
        dontShowAgainCheckbox.setOnCheckedChangeListener(this);

        CustomTextView cancelForceUpdateCTV = view.findViewById(R.id.forceUpdateCancelText);
        cancelForceUpdateCTV.setOnClickListener(this);

        // A hard update hides the row (GONE), so the prompt cannot be opted out of; false or a
        // missing flag shows it.
        if (bundle != null)
            view.findViewById(R.id.clDontShowAgain).setVisibility(bundle.getBoolean("ARG_HARD_UPDATE", false) ? View.GONE : View.VISIBLE);

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // Runs on every toggle, unchecking included, so the stored value follows the box each time
        // it changes.
        AlarmDefaults.setUpdatePromptSuppressed(getActivity(), isChecked);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forceUpdateCancelText:
                // If the fragment is no longer attached, the click does nothing; otherwise the
                // activity finishes with RESULT_OK.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                break;
            default:
                break;
        }
    }
}
