package com.daldavan.shenzhenheadline.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Short notice bar: show() makes it visible with the text and it hides itself two seconds later.
 */
public class TipView extends TextView {
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(CharSequence text) {
        setText(text);
        setVisibility(View.VISIBLE);
        removeCallbacks(hide);
        postDelayed(hide, 2000);
    }
}
