// Plain stand-in for Firebase Crashlytics (its served versions need a newer firebase-common and AndroidX
// than this build takes): logged messages go to the Android log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.w("Crashlytics", message);
    }
}
