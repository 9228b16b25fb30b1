// Stand-in for the maker's UI-controls library (com.obvetix.ui_controls), which can't be had:
// the font styles the app uses, each backed by a font file shipped in assets/fonts.
package com.obvetix.ui_controls.controls.fonts.utils;

public enum FontStyle {
    regular, semi_bold, bold;

    /** Asset path of this style's font file, e.g. "fonts/semi_bold.ttf". */
    public String assetPath() {
        return "fonts/" + name() + ".ttf";
    }
}
