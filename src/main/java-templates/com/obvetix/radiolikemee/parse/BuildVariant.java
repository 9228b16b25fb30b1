package com.obvetix.radiolikemee.parse;

/** Which build this is; only a release build hides the developer entries. */
public final class BuildVariant {

    /** Set per build by Maven (the build.type property): "release", or "debug" with -Dbuild.type=debug. */
    public static final String BUILD_TYPE = "${build.type}";

    private BuildVariant() {
    }

    public static boolean isRelease() {
        return "release".equals(BUILD_TYPE);
    }
}
