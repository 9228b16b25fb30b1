// Stand-in for the maker's UI-controls library (com.obvetix.ui_controls), which can't be had:
// a font-aware TextView whose text and link colour are forced to the overrideColor attribute,
// also over colours that a later text appearance would set.
package com.obvetix.ui_controls.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

public class ColorOverrideTextView extends CustomTextView {

    private ColorStateList overrideColor;

    public ColorOverrideTextView(Context context) {
        this(context, null);
    }

    public ColorOverrideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorOverrideTextView);
        overrideColor = a.getColorStateList(R.styleable.ColorOverrideTextView_overrideColor);
        a.recycle();
        applyOverride();
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        applyOverride();
    }

    private void applyOverride() {
        if (overrideColor != null) {
            setTextColor(overrideColor);
            setLinkTextColor(overrideColor);
        }
    }
}
