// Stand-in for the Facebook SDK (com.facebook.android:facebook-core; the served 5.x needs the old
// support libraries and an app id to initialise, so it doesn't run here). Gives the app's context.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** The running application, as the real SDK gives after its automatic start. */
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
