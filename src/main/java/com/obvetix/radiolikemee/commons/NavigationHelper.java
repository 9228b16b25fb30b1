package com.obvetix.radiolikemee.commons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class NavigationHelper {

    private NavigationHelper() {
    }

    /**
     * Starts the next screen and closes this one. Extras that started this screen (e.g. a push
     * command) are handed on; the intent's own extras win.
     */
    public static void navigate(Activity activity, Intent intent) {
        Bundle extras = activity.getIntent() != null ? activity.getIntent().getExtras() : null;
        if (extras != null) {
            Bundle own = intent.getExtras();
            intent.putExtras(extras);
            if (own != null) {
                intent.putExtras(own);
            }
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
