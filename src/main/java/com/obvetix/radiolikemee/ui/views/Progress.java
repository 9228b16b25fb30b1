/*
 * Makes a ProgressBar whose indeterminate drawable is tinted with the
 * indeterminate_tint_recording_view color. Every constructor applies the tint after the superclass
 * has set up the drawable.
 */
package com.obvetix.radiolikemee.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import de.antennemv.extra.R;

public class Progress extends ProgressBar {

    public Progress(Context context) {
        super(context);
        applyTint();
    }

    public Progress(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTint();
    }

    public Progress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTint();
    }

    public Progress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyTint();
    }

    public void applyTint() {
        // Before Lollipop the drawable is wrapped by DrawableCompat so the tint can be applied,
        // then unwrapped and set back; newer versions put a SRC_IN color filter on the existing
        // drawable instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable wrapDrawable = DrawableCompat.wrap(this.getIndeterminateDrawable());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(getContext(), R.color.indeterminate_tint_recording_view));
            this.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        } else {
            this.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.indeterminate_tint_recording_view), PorterDuff.Mode.SRC_IN);
        }
    }
}
