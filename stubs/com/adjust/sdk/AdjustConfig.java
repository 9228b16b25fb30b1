// Stand-in for the Adjust SDK's config (see Adjust.java): keeps what the app sets.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";
    public static final String ENVIRONMENT_SANDBOX = "sandbox";

    final String appToken;
    final String environment;
    LogLevel logLevel = LogLevel.INFO;
    boolean eventBufferingEnabled;
    boolean sendInBackground;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public void setEventBufferingEnabled(Boolean enabled) {
        eventBufferingEnabled = enabled;
    }

    public void setSendInBackground(boolean enabled) {
        sendInBackground = enabled;
    }
}
