/*
 * Builds a chat message row from an inflated layout holding an avatar image, a content text and a
 * name text, and hides all three as soon as they are found. The styleable attribute at index 0
 * picks which bubble background the content text gets, and that choice is made once, during
 * construction, from the XML attributes.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolix.qiniu.R;

public class ChatContentView extends RelativeLayout {
    private ImageView avatarView;
    private TextView contentView;
    private Context context;
    private TextView nameView;
    private int type;

    public ChatContentView(Context context) {
        super(context);
        initView(context, null);
    }

    public ChatContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ChatContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * All three constructors end here. In the layout editor nothing is inflated, so the view
     * fields stay null.
     */
    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (!isInEditMode()) {
            View view = inflater.inflate(2130903155, this, true);
            this.avatarView = (ImageView) view.findViewById(2131231282);
            this.contentView = (TextView) view.findViewById(2131231281);
            this.nameView = (TextView) view.findViewById(2131231283);
            this.avatarView.setVisibility(8);
            this.nameView.setVisibility(8);
            this.contentView.setVisibility(8);
            // Views created in code pass null attributes, so the content text then keeps whatever
            // background the layout gives it.
            if (attrs != null) {
                TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ChatContentView);
                String type = array.getString(0);
                // a missing attribute falls back to the left-side bubble
                if ("right".equals(type)) {
                    this.contentView.setBackgroundResource(2130837635);
                } else {
                    this.contentView.setBackgroundResource(2130837632);
                }
                // The typed array is recycled only after its value has been read, as the framework
                // requires.
                array.recycle();
            }
        }
    }

    public void setContent(String content) {
    }

    public void setType(int type) {
        this.type = type;
    }
}
