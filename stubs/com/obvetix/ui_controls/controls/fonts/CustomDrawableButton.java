// Stand-in for the maker's UI-controls library (com.obvetix.ui_controls), which can't be had:
// a Button with compound drawables that uses the app's fonts (attribute customFont, regular by default).
package com.obvetix.ui_controls.controls.fonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.obvetix.ui_controls.controls.fonts.utils.FontUtils;

public class CustomDrawableButton extends AppCompatButton {

    public CustomDrawableButton(Context context) {
        this(context, null);
    }

    public CustomDrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtils.applyFontAttributes(this, attrs);
    }

    public CustomDrawableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontUtils.applyFontAttributes(this, attrs);
    }
}
