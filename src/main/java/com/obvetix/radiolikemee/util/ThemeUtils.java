package com.obvetix.radiolikemee.util;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * The colour of a theme attribute, or of the fallback colour resource when the theme does not
     * define it.
     */
    public static int resolveColor(Context context, @AttrRes int attr, @ColorRes int fallback) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            if (value.resourceId != 0) {
                return ContextCompat.getColor(context, value.resourceId);
            }
            return value.data;
        }
        return ContextCompat.getColor(context, fallback);
    }
}
