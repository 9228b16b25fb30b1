/*
 * Builds a clickable row from the big_button layout with an image that stays hidden unless a
 * drawable attribute is given, plus a semi-bold caption. All three constructors run initView,
 * which inflates the layout into this LinearLayout, applies the optional attributes and registers
 * the view as its own click listener. Taps therefore reach an OnButtonClickListener only once one
 * has been set.
 */
package com.obvetix.radiolikemee.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvetix.ui_controls.controls.fonts.CustomTextView;
import com.obvetix.ui_controls.controls.fonts.utils.FontStyle;
import com.obvetix.ui_controls.controls.fonts.utils.FontUtils;

import de.antennemv.extra.R;

public class BigButton extends LinearLayout implements View.OnClickListener {

    private ImageView buttonImage;
    /**
     * Null until setOnButtonClick is called; taps are ignored while it is null.
     */
    private OnButtonClickListener buttonClickListener;
    private CustomTextView buttonText;

    public BigButton(Context context) {
        super(context);
        initView(context, null);
    }

    /**
     * attrs is null for the one-argument constructor, so the image stays hidden and the caption
     * keeps its layout text.
     */
    private void initView(Context context, AttributeSet attrs) {
        LinearLayout.inflate(getContext(), R.layout.big_button, this);

        buttonImage = findViewById(R.id.custom_button_image);
        buttonText = findViewById(R.id.custom_button_text);
        setClickable(true);
        setFocusable(true);

        // Hidden first so that only an actual drawable attribute makes it visible below.
        buttonImage.setVisibility(GONE);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BigButton, 0, 0);

            // Indexes follow the attribute order in R.styleable.BigButton: 1 is the image and 0 is
            // the text.
            Drawable image = typedArray.getDrawable(R.styleable.BigButton_bigButtonDrawable);
            if (image != null) {
                buttonImage.setVisibility(VISIBLE);
                buttonImage.setImageDrawable(image);
            }

            CharSequence text = typedArray.getText(R.styleable.BigButton_bigButtonCaption);

            buttonText.setText(text);

            typedArray.recycle();
        }

        FontUtils.applyFont(buttonText, FontStyle.semi_bold);

        // Registers this view itself, so clicks pass through onClick to the external listener.
        setOnClickListener(this);
    }

    public BigButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BigButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @Override
    public void onClick(View v) {
        if (buttonClickListener != null) {
            buttonClickListener.onButtonClick(v);
        }
    }

    public void setOnButtonClick(OnButtonClickListener listener) {
        buttonClickListener = listener;
    }

    public interface OnButtonClickListener {
        void onButtonClick(View v);
    }

}
