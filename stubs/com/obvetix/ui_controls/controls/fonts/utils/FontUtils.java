// Stand-in for the maker's UI-controls library (com.obvetix.ui_controls), which can't be had:
// loads the app's fonts from assets/fonts and applies them to views and paints.
package com.obvetix.ui_controls.controls.fonts.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import de.antennemv.extra.R;

public final class FontUtils {

    private static final Map<FontStyle, Typeface> CACHE = new EnumMap<>(FontStyle.class);

    private FontUtils() {
    }

    public static synchronized Typeface getTypeface(Context context, FontStyle style) {
        Typeface typeface = CACHE.get(style);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), style.assetPath());
            CACHE.put(style, typeface);
        }
        return typeface;
    }

    public static void applyFont(TextView textView, FontStyle style) {
        textView.setTypeface(getTypeface(textView.getContext(), style));
    }

    public static void applyFont(Context context, TextPaint paint, FontStyle style) {
        paint.setTypeface(getTypeface(context, style));
    }

    /** Applies the font named by the view's customFont attribute, regular when none is given. */
    public static void applyFontAttributes(TextView textView, AttributeSet attrs) {
        TypedArray a = textView.getContext().obtainStyledAttributes(attrs, R.styleable.CustomFont);
        int index = a.getInt(R.styleable.CustomFont_customFont, FontStyle.regular.ordinal());
        a.recycle();
        applyFont(textView, FontStyle.values()[index]);
    }

    /** URL of the style's font file, usable in a WebView's CSS (@font-face src). */
    public static String getFontPath(FontStyle style, Context context) {
        return "file:///android_asset/" + style.assetPath();
    }
}
