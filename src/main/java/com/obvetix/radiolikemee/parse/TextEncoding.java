package com.obvetix.radiolikemee.parse;

/** Encoding of the HTML that the app hands to WebViews. */
public final class TextEncoding {

    private TextEncoding() {
    }

    public static String getEncoding() {
        return "UTF-8";
    }
}
