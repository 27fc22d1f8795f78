package com.yinglan.alphatabs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A tab of {@link AlphaTabsIndicator} (replacement): its label, with a badge number after it. */
public class AlphaTabView extends AppCompatTextView {
    private CharSequence label;

    public AlphaTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = getText();
    }

    public void showNumber(int number) {
        setText(number > 0 ? label + " (" + (number < 100 ? number : "99+") + ")" : label);
    }
}
