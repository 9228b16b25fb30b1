// Stand-in for the Adjust SDK's log levels (see Adjust.java); SUPRESS is the SDK's own spelling.
package com.adjust.sdk;

public enum LogLevel {
    SUPRESS
}
