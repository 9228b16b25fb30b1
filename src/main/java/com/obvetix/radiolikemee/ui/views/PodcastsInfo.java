/*
 * Shows a full-screen dialog with a title, a favorite marker and an HTML description for a podcast
 * element. newInstance stores name, station id and description in the arguments, onCreate reads
 * them back, and onCreateView inflates podcasts_info, binds views and fills title, icon and text.
 * On Lollipop and newer the app bar is pushed below the status bar and the close button padded
 * above the navigation bar. onStart and onActivityCreated adjust the dialog window, and
 * onDestroyView releases the bindings.
 */
package com.obvetix.radiolikemee.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obvetix.radiolikemee.commons.UserPreferences;
import com.obvetix.ui_controls.controls.fonts.CustomTextView;
import com.google.android.material.appbar.AppBarLayout;

import de.antennemv.extra.R;

public class PodcastsInfo extends DialogFragment {

    @BindView(R.id.close_button_podcasts_info)
    LinearLayout closeButton;

    @BindView(R.id.podcast_info_text)
    CustomTextView podcastsText;

    private Unbinder unbinder;

    /**
     * These empty defaults apply only when there are no arguments at all; if arguments exist but
     * lack a key, getString yields null.
     */
    private String elementName = "";
    private String stationId = "";
    private String description = "";

    /**
     * The bundle keys must match the ones onCreate(Bundle) reads back.
     */
    public static PodcastsInfo newInstance(String name, String id, String text) {
        final PodcastsInfo dialog = new PodcastsInfo();
        final Bundle args = new Bundle();
        args.putString("extra_element_name", name);
        args.putString("extra_station_id", id);
        args.putString("extra_description", text);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * getIdentifier returns 0 when the platform has no such dimension, and the method then returns
     * 0.
     */
    private static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        } else {
            // Fallback when the dimension is missing: 24 dp from Marshmallow on, 25 dp before,
            // converted to pixels and rounded up; e.g. density 2.625 gives 63 px from M on and
            // ceil(65.625) = 66 px before.
            return (int) Math.ceil(((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? 24 : 25) * resources.getDisplayMetrics().density);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is assigned in onCreateView, so this relies on onCreateView having run for this
        // view.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The window fills the screen in both directions.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawableResource(R.color.podcasts_info_dialog_background);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The animation style is set on the existing window attributes, so it applies when the
            // dialog is shown and dismissed.
            dialog.getWindow().getAttributes().windowAnimations = R.style.ContextMenuAnimation;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            elementName = getArguments().getString("extra_element_name");
            stationId = getArguments().getString("extra_station_id");
            description = getArguments().getString("extra_description");
        }
    }

    @OnClick(R.id.close_button_podcasts_info)
    void onCloseButton() {
        getDialog().dismiss();
    }

    @OnClick(R.id.close_image_podcasts_info)
    void onCloseImageClicked() {
        getDialog().dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        ViewGroup.LayoutParams rlp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(rlp);

        // The dialog starts with an empty full-size RelativeLayout and no title; the actual
        // content is the view returned by onCreateView, which DialogFragment places in the dialog.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(relativeLayout);
        //noinspection ConstantConditions
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.podcasts_info, container, false);
        // Fills closeButton and podcastsText and wires both close clicks; the returned Unbinder is
        // kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        AppBarLayout appBarLayout = view.findViewById(R.id.app_bar_podcasts_info);
        CustomTextView titleText = view.findViewById(R.id.title_podcasts_info);
        titleText.setText(elementName);

        boolean isFavorite = UserPreferences.getInstance(getActivity()).isFavorite(stationId);
        // Chooses one of two drawable resource ids for the end side depending on whether stationId
        // is a favorite; the 0 values leave the other sides without a drawable.
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, isFavorite ? 2131231630 : 2131231634, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Top margin equals the status bar height so the app bar sits below the translucent
            // status bar set in onActivityCreated.
            params.setMargins(0, getStatusBarHeight(getContext()), 0, 0);
            appBarLayout.setLayoutParams(params);
            // Bottom padding of the navigation bar height keeps the close button above that bar,
            // applied only when the platform config reports one.
            if(hasNavigationBar(getContext().getResources())) {
                int navHeight = getNavigationBarHeight(getContext());
                closeButton.setPadding(0, 0, 0, navHeight);
            }
        }

        podcastsText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(description));


        return view;
    }

    /**
     * False when the config_showNavigationBar resource is not found, otherwise the platform's
     * boolean value.
     */
    private boolean hasNavigationBar(Resources resources) {
        int hasNavBarResId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return hasNavBarResId > 0 && resources.getBoolean(hasNavBarResId);
    }
}
