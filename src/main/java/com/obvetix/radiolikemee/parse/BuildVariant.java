package com.obvetix.radiolikemee.parse;

/** Which build this is; only a release build hides the developer entries. */
public final class BuildVariant {

    /** Set per build: "release" or "debug". */
    public static final String BUILD_TYPE = "release";

    private BuildVariant() {
    }

    public static boolean isRelease() {
        return "release".equals(BUILD_TYPE);
    }
}
