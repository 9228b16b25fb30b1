// Stand-in for the Adjust SDK's config (see Adjust.java): takes what the app sets; the stand-in needs none of it.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public AdjustConfig(Context context, String appToken, String environment) {
    }

    public void setLogLevel(LogLevel level) {
    }

    public void setEventBufferingEnabled(Boolean enabled) {
    }

    public void setSendInBackground(boolean enabled) {
    }
}
