package com.obvetix.radiolikemee.commons;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Span sizes for grids laid out in groups: in each group of groupSize items one highlighted item
 * (the first or the last) takes highlightSpan, the others normalSpan.
 */
public class HighlightSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final int groupSize;
    private final int normalSpan;
    private final int highlightSpan;
    private final boolean highlightFirst;

    public HighlightSpanSizeLookup(int groupSize, int normalSpan, int highlightSpan, boolean highlightFirst) {
        this.groupSize = groupSize;
        this.normalSpan = normalSpan;
        this.highlightSpan = highlightSpan;
        this.highlightFirst = highlightFirst;
    }

    @Override
    public int getSpanSize(int position) {
        int index = position % groupSize;
        boolean highlighted = highlightFirst ? index == 0 : index == groupSize - 1;
        return highlighted ? highlightSpan : normalSpan;
    }
}
