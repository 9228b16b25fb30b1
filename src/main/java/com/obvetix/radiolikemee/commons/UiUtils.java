/*
 * Static helpers for common UI tasks. They hide or toggle the soft keyboard through
 * InputMethodManager, show long snackbars whose text may wrap to five lines, and replace each
 * URLSpan in a TextView's text with a URLSpanNoUnderline over the same range. The keyboard and
 * snackbar helpers do nothing for a null view.
 */
package com.obvetix.radiolikemee.commons;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import de.antennemv.extra.R;

public class UiUtils {

    public static void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the given view's window token with flags 0.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void toggleKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED is the show flag here: a hidden keyboard is shown, and a shown one is
        // hidden.
        imm.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    public static void showSnackbar(View view, String text) {
        if (view != null) {
            Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
            setSnackbarMaxLines(snackbar, 5);
            snackbar.show();
        }
    }

    public static void showSnackbar(View view, int stringResId) {
        if (view != null) {
            Snackbar snackbar = Snackbar.make(view, stringResId, Snackbar.LENGTH_LONG);
            setSnackbarMaxLines(snackbar, 5);
            snackbar.show();
        }
    }

    private static void setSnackbarMaxLines(Snackbar snackbar, int lines) {
        View snackbarView = snackbar.getView();
        // The instanceof check leaves the snackbar unchanged when the text view is absent or is
        // not a TextView.
        View snackTextView = snackbarView.findViewById(R.id.snackbar_text);
        if (snackTextView instanceof TextView) {
            ((TextView) snackTextView).setMaxLines(lines);
        }
    }

    public static void removeUrlUnderlines(TextView textView) {
        // Works on a spannable copy of the text, then sets it back. getSpans returns an array, so
        // spans can be removed while looping over it.
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            // The new span keeps the same URL, start and end as the one it replaces, with flags 0.
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

}
