/*
 * Copies the text of the clicked view, which must be a TextView because it is cast to one, onto
 * the clipboard under the label "Firebase token", then confirms with a short toast. The fragment
 * only supplies the context, and a click while it has none does nothing.
 */
package com.obvetix.radiolikemee.ui.fragments.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Copies the push token shown on the settings screen (non-release builds) to the clipboard.
 */
public class FederatedIdCopyListener implements View.OnClickListener {
    private final SettingsFragment fragment;

    public FederatedIdCopyListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Context context = fragment.getContext();
        if (context == null) return;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Firebase token", ((TextView) view).getText()));
        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();
    }
}
