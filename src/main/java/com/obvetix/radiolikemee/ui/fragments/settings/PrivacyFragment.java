/*
 * Shows the backend's privacy text and a set of switches. Each switch is initialised from
 * AnalyticsTracker's current value and writes changes back through the matching AnalyticsTracker
 * setter. The text is fetched under the fragment's request tag, and errors are ignored.
 * getInstance stores whether the screen was opened from the intro; only then is the done button
 * visible, and tapping it notifies the host.
 */
package com.obvetix.radiolikemee.ui.fragments.settings;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obvetix.radiolikemee.api.ApiRequests;
import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker;
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment;

import de.antennemv.extra.R;

/**
 * The privacy page: the backend's privacy text and the user's consent choices, each kept in
 * UserPreferences and applied to its SDK through AnalyticsTracker at once (and at every start).
 * Opened from the intro (PrivacyActivity) it has a button that closes it.
 */
public class PrivacyFragment extends BaseMainFragment {
    private static final String ARG_FROM_INTRO = "from_intro";

    public static BaseMainFragment newInstance() {
        return getInstance(false);
    }

    public static BaseMainFragment getInstance(boolean fromIntro) {
        PrivacyFragment fragment = new PrivacyFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FROM_INTRO, fromIntro);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy, container, false);
        TextView text = view.findViewById(R.id.privacy_text);
        ApiRequests.fetchText(requireContext(), "privacy", html -> {
            // The answer may arrive after the view was destroyed; checking getView keeps a late
            // reply from being set on a TextView that is no longer shown.
            if (getView() != null) text.setText(Html.fromHtml(html));
        }, error -> {
        }, getRequestTag());

        bind(view, R.id.privacy_analytics, AnalyticsTracker.isFirebaseAnalyticsEnabled(getContext()),
                (b, on) -> AnalyticsTracker.setFirebaseAnalyticsEnabled(getContext(), on));
        bind(view, R.id.privacy_crash_reports, AnalyticsTracker.isCrashReportingEnabled(getContext()),
                (b, on) -> AnalyticsTracker.setCrashlyticsEnabled(getContext(), on));
        bind(view, R.id.privacy_adjust, AnalyticsTracker.isAdjustEnabled(getContext()),
                (b, on) -> AnalyticsTracker.setAdjustEnabled(getContext(), on));
        bind(view, R.id.privacy_krux, AnalyticsTracker.isKruxTrackingEnabled(getContext()),
                (b, on) -> AnalyticsTracker.setKruxTrackingEnabled(getContext(), on));
        // Unlike the other switches, this one passes the fragment itself to
        // AnalyticsTracker.setFragmentTracking rather than a context.
        bind(view, R.id.privacy_tracking, AnalyticsTracker.isTrackingEnabled(getContext()),
                (b, on) -> AnalyticsTracker.setFragmentTracking(this, on));
        bind(view, R.id.privacy_location, AnalyticsTracker.isLocationEnabled(getContext()),
                (b, on) -> AnalyticsTracker.setLocationEnabled(getContext(), on));

        View done = view.findViewById(R.id.privacy_done);
        // Arguments are missing only for a fragment created without getInstance; that case and a
        // stored false both hide the button.
        boolean fromIntro = getArguments() != null && getArguments().getBoolean(ARG_FROM_INTRO);
        done.setVisibility(fromIntro ? View.VISIBLE : View.GONE);
        done.setOnClickListener(v -> {
            if (host != null) host.onPrivacyDismissed();
        });
        return view;
    }

    private static void bind(View view, int id, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton button = view.findViewById(id);
        // The checked state is set before the listener is attached, so initialising a switch does
        // not call its setter.
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
    }
}
