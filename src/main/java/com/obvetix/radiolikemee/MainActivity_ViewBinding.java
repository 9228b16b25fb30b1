/*
 * Binds MainActivity's views for ButterKnife. The constructor looks up each required view under
 * the given root by id, stores it in the activity's fields, and wires the two close-ad views to
 * debounced click handlers that call hideBanner and hideBanner2. unbind() reverses this: it clears
 * the activity's fields, then detaches both listeners. It may run only once per binding.
 */
package com.obvetix.radiolikemee;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvetix.radiolikemee.ui.views.CustomBottomNavigationView;
import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

/**
 * Holds the activity until unbind() runs; unbind() also needs the two close views so it can detach their
 * click listeners.
 */
public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    private View closeAdView;
    private View closeAd2View;

    /**
     * The view argument is the root to search. A required view that is missing, or that has the
     * wrong type, makes ButterKnife's Utils throw, and the quoted description becomes part of that
     * error message.
     */
    public MainActivity_ViewBinding(final MainActivity target, View view) {
        this.target = target;

        target.bottomNavigationView = Utils.findRequiredViewAsType(view, R.id.bottomNavigationView, "field 'bottomNavigationView'", CustomBottomNavigationView.class);
        target.progressBar = Utils.findRequiredViewAsType(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.actionBarTitle = Utils.findRequiredViewAsType(view, R.id.actionBarTitle, "field 'actionBarTitle'", TextView.class);
        target.fragmentContainer = Utils.findRequiredViewAsType(view, R.id.frameLayoutContent, "field 'fragmentContainer'", FrameLayout.class);
        target.adBanner = Utils.findRequiredViewAsType(view, R.id.ad_banner, "field 'adBanner'", RelativeLayout.class);
        target.adBannerImage = Utils.findRequiredViewAsType(view, R.id.ad_banner_image, "field 'adBannerImage'", ImageView.class);

        // The same close_ad element backs both the closeAD field and the click handler. The raw
        // view is kept in closeAdView so unbind() can clear its listener later.
        View view2 = Utils.findRequiredView(view, R.id.close_ad, "field 'closeAD' and method 'hideBanner'");
        target.closeAD = Utils.castView(view2, R.id.close_ad, "field 'closeAD'", ImageView.class);
        closeAdView = view2;
        // The anonymous listener captures the final target parameter, so the view keeps the
        // activity reachable until unbind() sets the listener to null.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.hideBanner(v);
            }
        });

        // view2 is reused for the second close element. It is found, cast, kept and given a
        // listener in the same order as the first.
        view2 = Utils.findRequiredView(view, R.id.close_ad_second, "field 'closeAd2' and method 'hideBanner2'");
        target.closeAd2 = Utils.castView(view2, R.id.close_ad_second, "field 'closeAd2'", CustomTextView.class);
        closeAd2View = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.hideBanner2(v);
            }
        });

        target.appBackground = Utils.findRequiredViewAsType(view, R.id.app_background, "field 'appBackground'", ImageView.class);
    }

    @Override
    public void unbind() {
        MainActivity activity = target;
        // A second call fails here, because target was set to null by the first.
        if (activity == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first means any later unbind() call throws, even if the steps below fail
        // part way.
        target = null;

        activity.bottomNavigationView = null;
        activity.progressBar = null;
        activity.toolbar = null;
        activity.actionBarTitle = null;
        activity.fragmentContainer = null;
        activity.adBanner = null;
        activity.adBannerImage = null;
        activity.closeAD = null;
        activity.closeAd2 = null;
        activity.appBackground = null;

        // Removing the listeners drops the anonymous handlers, and with them their reference to
        // the activity.
        closeAdView.setOnClickListener(null);
        closeAdView = null;
        closeAd2View.setOnClickListener(null);
        closeAd2View = null;
    }
}
