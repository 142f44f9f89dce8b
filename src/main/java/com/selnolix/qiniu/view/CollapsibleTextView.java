/*
 * Shows text clipped to six lines, with a button that toggles the full text, and hides the button
 * when the text fits. setText and each button click clear laidOut and request a layout. The next
 * onLayout checks the line count and posts a ToggleRunnable that flips between the collapsed and
 * expanded forms.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.qiniu.R;

/**
 * 可折叠的文本控件，超过6行时显示展开/收起按钮
 */
public class CollapsibleTextView extends LinearLayout implements
        View.OnClickListener {

    private boolean laidOut;

    private TextView contentView;
    private TextView toggleView;
    private String expandedLabel;
    private String collapsedLabel;
    /**
     * 0 means the text fits, 1 collapsed to six lines with expandedLabel on the button, 2 expanded
     * with collapsedLabel; setText starts at 2 so the first toggle collapses.
     */
    private int state;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            collapsedLabel = context.getString(R.string.desc_shrinkup);
            expandedLabel = context.getString(R.string.desc_spread);

            View view = inflate(context, R.layout.collapsible_textview, this);
            view.setPadding(0, -1, 0, 0);

            contentView = (TextView) view.findViewById(R.id.desc_tv);
            toggleView = (TextView) view.findViewById(R.id.desc_op_tv);
            toggleView.setOnClickListener(this);
        }
    }

    public final void setText(CharSequence charSequence, TextView.BufferType bufferType) {
        contentView.setText(charSequence, bufferType);
        state = 2;
        laidOut = false;
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        laidOut = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!isInEditMode()) {
            if (!laidOut) {
                // onClick and setText clear this flag, so the check runs once per click and once
                // per new text.
                laidOut = true;
                // State 0 makes any ToggleRunnable still pending do nothing.
                if (contentView.getLineCount() <= 6) {
                    state = 0;
                    toggleView.setVisibility(View.GONE);
                    contentView.setMaxLines(7);
                } else {
                    // Posted rather than run here, so the line limit and button change happen
                    // after this layout pass ends.
                    post(new ToggleRunnable());
                }
            }
        }
    }

    class ToggleRunnable implements Runnable {

        @Override
        public void run() {
            // Each run flips the state between 1 and 2 and sets the line limit and label to match.
            if (state == 2) {
                contentView.setMaxLines(6);

                toggleView.setVisibility(View.VISIBLE);
                toggleView.setText(expandedLabel);

                state = 1;
            } else if (state == 1) {
                contentView.setMaxLines(Integer.MAX_VALUE);

                toggleView.setVisibility(View.VISIBLE);
                toggleView.setText(collapsedLabel);

                state = 2;
            }
        }
    }

}
