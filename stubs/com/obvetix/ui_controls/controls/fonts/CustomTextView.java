// Stand-in for the maker's UI-controls library (com.obvetix.ui_controls), which can't be had:
// a TextView that uses the app's fonts (attribute customFont, or the one a text appearance names).
package com.obvetix.ui_controls.controls.fonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.obvetix.ui_controls.controls.fonts.utils.FontStyle;
import com.obvetix.ui_controls.controls.fonts.utils.FontUtils;

import de.antennemv.extra.R;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtils.applyFontAttributes(this, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontUtils.applyFontAttributes(this, attrs);
    }

    /** Applies the text appearance and the font (customFont) that the style names. */
    public void setTextAppearanceWithFont(@StyleRes int styleRes) {
        setTextAppearance(getContext(), styleRes);
        TypedArray a = getContext().obtainStyledAttributes(styleRes, R.styleable.CustomFont);
        if (a.hasValue(R.styleable.CustomFont_customFont)) {
            FontUtils.applyFont(this, FontStyle.values()[a.getInt(R.styleable.CustomFont_customFont, 0)]);
        }
        a.recycle();
    }
}
