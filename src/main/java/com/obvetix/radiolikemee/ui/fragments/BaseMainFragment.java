package com.obvetix.radiolikemee.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.obvetix.radiolikemee.music.ViewModelFactories;
import com.obvetix.radiolikemee.music.MusicPlayer;

/**
 * Base of the main app's screens. The hosting activity implements {@link FragmentListener}; the
 * player view model is the activity's, so every screen sees the same playback.
 */
public class BaseMainFragment extends BaseFragment {

    private static final String ARG_TITLE = "title";

    protected FragmentListener host;
    protected MusicPlayer player;

    /**
     * What a screen asks of the activity that hosts it. A host implements the calls it serves;
     * the others do nothing.
     */
    public interface FragmentListener {
        /** Shows the fragment on top of the current one under the title and back stack tag. */
        void showFragment(BaseMainFragment fragment, String title, String tag);

        default void setActionBarVisible(boolean visible) {
        }

        default void setToolbarColor(int color) {
        }

        default void showProgress() {
        }

        default void hideProgress() {
        }

        default void resetNavigation() {
        }

        default void showAlarm() {
        }

        default void refreshContent() {
        }

        default void openMessengerChat(String elementId, String topic, String copy, String agentType,
                                       String agentId, String chatKey, String chatKeyValue) {
        }

        default void onLogout() {
        }

        default void stopStream() {
        }

        default void startStream() {
        }

        default void onError() {
        }

        default void onShowEmpty() {
        }

        default void onLoadingStarted() {
        }

        default void onProfileUpdated(String username, String name, String firstName, String lastName,
                                      String birthDate, String phone, String email) {
        }

        default void onPrivacyReset() {
        }

        default void onPrivacyDetails(String s, String s1, String s2, String s3, String s4, String s5,
                                      String s6) {
        }

        default void onPrivacyCancelled() {
        }

        default void onPrivacyHelpOpened() {
        }

        default void onPrivacyLinkOpened() {
        }

        default void onPrivacyDismissed() {
        }

        default void onSleepStart() {
        }
    }

    private static Bundle arguments(Fragment fragment) {
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        return args;
    }

    /** Stores the title the host shows for this fragment. */
    public static void putTitle(Fragment fragment, String title) {
        arguments(fragment).putString(ARG_TITLE, title);
    }

    public static String getTitle(Fragment fragment) {
        Bundle args = fragment.getArguments();
        return args != null ? args.getString(ARG_TITLE) : null;
    }

    /** The argument a menu entry hands to its fragment is the entry's title. */
    public static void setArgument(Fragment fragment, String argument) {
        putTitle(fragment, argument);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentListener) {
            host = (FragmentListener) context;
        }
        player = ViewModelProviders.of(requireActivity(), ViewModelFactories.provideFactory(context))
                .get(MusicPlayer.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    public void showFragment(BaseMainFragment fragment) {
        showFragment(fragment, null, null);
    }

    public void showFragment(BaseMainFragment fragment, String title) {
        showFragment(fragment, title, null);
    }

    /** Asks the host to show the fragment; a null fragment shows nothing. */
    public void showFragment(BaseMainFragment fragment, String title, String tag) {
        if (host != null && fragment != null) {
            host.showFragment(fragment, title, tag);
        }
    }

    public void showLoading() {
        if (host != null) {
            host.showProgress();
        }
    }

    public void hideLoading() {
        if (host != null) {
            host.hideProgress();
        }
    }

    /** Screens with their own progress override these. */
    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    public void openMessengerChat(String elementId, String topic, String copy, String agentType,
                                  String agentId, String chatKey, String chatKeyValue) {
        if (host != null) {
            host.openMessengerChat(elementId, topic, copy, agentType, agentId, chatKey, chatKeyValue);
        }
    }

    public void showAlarm() {
        if (host != null) {
            host.showAlarm();
        }
    }

    /** Reloads the host's content after a change that affects every screen (e.g. logout). */
    public void refreshScreen() {
        if (host != null) {
            host.refreshContent();
        }
    }

    /** Reloads this screen's content; screens that can reload override it. */
    public void onRefresh() {
    }

    /** Asks for confirmation; the listener runs on the positive button. */
    public void showConfirmationDialog(int type, String message, DialogInterface.OnClickListener listener) {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Tag of this screen's network requests. */
    public String getRequestTag() {
        return getClass().getSimpleName() + getTimestamp();
    }
}
