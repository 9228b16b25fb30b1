// Stand-in for the maker's UI-controls library (com.obvetix.ui_controls), which can't be had:
// an EditText that uses the app's fonts (attribute customFont, regular by default).
package com.obvetix.ui_controls.controls.fonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.obvetix.ui_controls.controls.fonts.utils.FontUtils;

public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtils.applyFontAttributes(this, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontUtils.applyFontAttributes(this, attrs);
    }
}
