/*
 * Shows one image full screen in a dialog, using a zoomable PhotoView. newInstance stores the URL
 * in the arguments; onCreateDialog builds a title-less, full-size dialog; onCreateView inflates
 * the layout, binds views through ButterKnife, loads the image sized by the screen width, and on
 * API 21+ offsets the app bar and close button from the system bars. onActivityCreated then sets
 * the window animation and a translucent status bar, and onStart reapplies the full-size layout
 * and background each time the dialog starts. Both close views dismiss the dialog, and
 * onDestroyView releases the bindings.
 */
package com.obvetix.radiolikemee.ui.fragments;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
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

import com.obvetix.radiolikemee.commons.image.ImageLoader;
import com.obvetix.radiolikemee.parse.NetworkUtils;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.appbar.AppBarLayout;

import de.antennemv.extra.R;

public class PhotoFragment extends DialogFragment {

    /**
     * Set in onCreateView and released in onDestroyView; unbinding a second time throws, so it
     * must stay paired with one bind.
     */
    private Unbinder unbinder;

    /**
     * Filled by the ButterKnife binding when the view is created and set back to null on unbind.
     */
    @BindView(R.id.imageViewLargePhoto)
    protected PhotoView imageViewLargePhoto;

    @BindView(R.id.close_button_photo)
    LinearLayout closeButton;

    /**
     * The URL is stored under the key "url", which onCreateView() reads back, so the two keys must stay in
     * step.
     */
    public static PhotoFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        PhotoFragment fragment = new PhotoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // With no dialog or no window, for example when the fragment is not shown as a dialog, no
        // window settings are applied.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        // Repeats the full-size layout already set in onCreateDialog(), so the window also fills the screen at
        // this point.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Gives the window the c09 colour resource as its background behind the photo.
        dialog.getWindow().setBackgroundDrawableResource(R.color.c09);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A full-size empty root, so the dialog window starts with content that fills the screen.
        RelativeLayout dialogRoot = new RelativeLayout(getActivity());
        dialogRoot.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity());
        // Drops the title bar so it takes no space; Android requires window features to be
        // requested before content is set, so this must come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogRoot);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        unbinder = ButterKnife.bind(this, view);
        AppBarLayout appBarLayout = view.findViewById(R.id.app_bar_photo);

        // Assumes arguments exist, as newInstance always sets them; a fragment created another way
        // would fail here.
        String url = getArguments().getString("url");
        // Width in dp, for example 411 on a typical phone, handed to the loader along with the
        // URL.
        int screenWidthDp = getContext().getResources().getConfiguration().screenWidthDp;
        ImageLoader.getInstance().loadImage(getActivity(), imageViewLargePhoto, url, false, screenWidthDp);

        // The status bar is made translucent in onActivityCreated(), so content draws under it. The app bar is
        // pushed down by the status bar height and the close button is padded by the navigation
        // bar height, for example 48 px of bottom padding for a 48 px bar. Below API 21 no offsets
        // are applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            RelativeLayout.LayoutParams relativeParamsAppbar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParamsAppbar.setMargins(0, NetworkUtils.getStatusBarHeight(getContext()), 0, 0);
            appBarLayout.setLayoutParams(relativeParamsAppbar);

            // The bottom padding is only added when the device reports a navigation bar, so the
            // close button stays above it.
            if (NetworkUtils.hasNavigationBar(getContext().getResources())) {
                int navigationBarHeight = NetworkUtils.getNavigationBarHeight(getContext());
                closeButton.setPadding(0, 0, 0, navigationBarHeight);
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Dialog dialog = getDialog();

        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        // Uses the PhotoFullscreenAnimation style for the window's show and hide animations.
        dialog.getWindow().getAttributes().windowAnimations = R.style.PhotoFullscreenAnimation;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // The translucent status bar lets content draw under it, which is why onCreateView pushes
        // the app bar down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Both close views dismiss the dialog; getDialog() is expected to be non-null while the
     * fragment is shown as a dialog.
     */
    @OnClick(R.id.close_button_photo)
    protected void onCloseButton() {
        getDialog().dismiss();
    }

    @OnClick(R.id.close_image_photo)
    protected void onCloseImageClicked() {
        getDialog().dismiss();
    }
}
