package com.selnolix.qiniu.dimension;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 维度视图: rows of figures, each with its value text; the values are shown once the rows are laid out.
 */
public class DimensionView extends LinearLayout {
    boolean valuesShown;
    ArrayList<TextView> textViews = new ArrayList<TextView>();

    public DimensionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    void updateTextView(TextView textView, int index, float value) {
        textView.setText(String.format(Locale.getDefault(), "%.2f", value));
    }
}
