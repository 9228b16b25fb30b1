/*
 * Binds the WebView and error TextView of a TextFragment layout to its fields, failing at once if
 * either id is missing; unbind nulls both fields.
 */
package com.obvetix.radiolikemee.ui.fragments.settings;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.antennemv.extra.R;

public class TextFragment_ViewBinding implements Unbinder {

  private TextFragment target;

  public TextFragment_ViewBinding(TextFragment target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.errorTextView = Utils.findRequiredViewAsType(source, R.id.textViewError, "field 'errorTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    TextFragment target = this.target;
    // A second unbind call throws, because target is cleared on the first call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.webView = null;
    target.errorTextView = null;
  }
}
