/*
 * Builds an AlertDialog inside a DialogFragment and shows it under a tag. showDialog writes the
 * title, message and button resource ids into the fragment arguments and sets the callback on the
 * instance. CallbackDialog.onCreateDialog later reads those arguments back and adds only the title
 * and buttons whose ids are positive. Because the texts travel in the arguments, they are
 * available again whenever the dialog is rebuilt.
 */
package com.obvetix.radiolikemee.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;

/**
 * Shows a title/message dialog with up to two buttons as a tagged dialog fragment, so callers can
 * look it up by tag.
 */
public final class DialogHelper {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";

    private DialogHelper() {
    }

    /**
     * A button resource of -1 leaves that button out.
     */
    public static void showDialog(FragmentManager fragmentManager, @StringRes int title, String message,
                                  @StringRes int positive, int negative, DialogCallback callback,
                                  boolean cancelable, String tag) {
        CallbackDialog dialog = new CallbackDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_POSITIVE, positive);
        args.putInt(ARG_NEGATIVE, negative);
        dialog.setArguments(args);
        // The callback is set straight on the instance; it is not stored in the arguments.
        dialog.callback = callback;
        // With cancelable false, back presses and outside taps leave the dialog open.
        dialog.setCancelable(cancelable);
        // show adds the fragment under tag, which is how a caller can find it again by that tag.
        dialog.show(fragmentManager, tag);
    }

    public static class CallbackDialog extends BaseDialogFragment {

        private DialogCallback callback;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = requireArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            // Any id of 0 or less leaves the element out. For example, positive = a string id with
            // negative = -1 gives a dialog with a single button.
            if (args.getInt(ARG_TITLE) > 0) {
                builder.setTitle(args.getInt(ARG_TITLE));
            }
            builder.setMessage(args.getString(ARG_MESSAGE));
            if (args.getInt(ARG_POSITIVE) > 0) {
                // Each button handler checks callback for null, so a dialog shown without a
                // callback just closes on either button.
                builder.setPositiveButton(args.getInt(ARG_POSITIVE), (dialog, which) -> {
                    if (callback != null) {
                        callback.onPositive();
                    }
                });
            }
            if (args.getInt(ARG_NEGATIVE) > 0) {
                builder.setNegativeButton(args.getInt(ARG_NEGATIVE), (dialog, which) -> {
                    if (callback != null) {
                        callback.onNegative();
                    }
                });
            }
            return builder.create();
        }
    }
}
