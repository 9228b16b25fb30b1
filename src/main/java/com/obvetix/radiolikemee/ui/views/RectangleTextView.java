/*
 * Provides a text view that switches between a filled look (state 1) and an outlined look (state
 * 0) with a blue border. When the circularSelectable attribute is true, each tap flips the state
 * through updateState and reports the new state and the view's tag to an OnSelectionListener.
 */
package com.obvetix.radiolikemee.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvetix.ui_controls.controls.fonts.utils.FontUtils;

import de.antennemv.extra.R;

public class RectangleTextView extends AppCompatTextView implements View.OnClickListener {

    private OnSelectionListener selectionListener;
    /**
     * 0 means outlined and 1 filled; updateState is the only method here that writes it.
     */
    int state = 0;
    boolean selectable;

    public RectangleTextView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public RectangleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public RectangleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        // A null attrs just yields defaults, so selectable is false for views built in code and
        // taps are not handled.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.circular_text_view, defStyle, 0);

        selectable = attributes.getBoolean(R.styleable.circular_text_view_circularSelectable, false);
        if (selectable) {
            setOnClickListener(this);
        }

        FontUtils.applyFontAttributes(this, attrs);

        attributes.recycle();
    }

    public int getState() {
        return state;
    }

    @Override
    public void onClick(View v) {
        updateState(getState());
        // The tag is converted with toString, so a selectable view needs a non-null tag whenever a
        // listener is registered.
        if (selectionListener != null)
            selectionListener.onSelectionChanged(v, state, getTag().toString());
    }

    public void setOnSelectionListener(OnSelectionListener listener) {
        selectionListener = listener;
    }

    public void setSolidColor(String color) {
        Color.parseColor(color);
    }

    public void setState(int state) {
        // updateState takes the current state and toggles it, so pass the opposite of the wanted one
        updateState(state == 0 ? 1 : 0);
    }

    public void setStrokeColor(String color) {
        Color.parseColor(color);
    }

    public void setStrokeWidth(int strokeWidth) {
        float scale = getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Takes the state to leave, not the one to enter: passing 0 shows the filled background and
     * sets state to 1, while any other value shows the outline and sets state to 0.
     */
    public void updateState(int currentState) {
        if (currentState == 0) {
            setBackgroundResource(R.drawable.selector_button_blue_border_fill);
            setTextColor(getContext().getResources().getColor(R.color.selected_day_color));
            state = 1;
        } else {
            setBackgroundResource(R.drawable.selector_button_blue_border);
            setTextColor(getContext().getResources().getColor(R.color.not_selected_day_color));
            state = 0;
        }
        invalidate();
    }

    public interface OnSelectionListener {
        void onSelectionChanged(View v, int state, String tag);
    }

}
