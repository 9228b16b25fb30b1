package com.obvetix.radiolikemee;

import de.antennemv.extra.R;

/** Attribute arrays that custom views read by these names (the R.styleable arrays). */
public final class Styleables {
    public static final int[] BigButton = R.styleable.BigButton;
    public static final int[] circular_text_view = R.styleable.circular_text_view;

    private Styleables() {
    }
}
