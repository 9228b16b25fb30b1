package com.obvetix.radiolikemee.parse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/** Clears the error marks of form fields. */
public final class FormUtils {

    private FormUtils() {
    }

    /** Clears the error of the field that has the focus in the activity. */
    public static void clearErrors(Activity activity) {
        View focused = activity != null ? activity.getCurrentFocus() : null;
        if (focused instanceof TextView) {
            ((TextView) focused).setError(null);
        }
    }

    public static void clearErrors(TextView... fields) {
        for (TextView field : fields) {
            if (field != null) {
                field.setError(null);
            }
        }
    }
}
