package com.selnolix.qiniu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * 联系人列表
 */
public class QContactListView extends com.listview.ContactListView {


    public QContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void createScroller() {
        // Each call builds a new mScroller, so settings made on the previous one are lost.
        this.mScroller = new com.listview.IndexScroller(getContext(), this);
        mScroller.setAutoHide(autoHide);
        mScroller.setIndexPaintColor(Color.BLACK);
        mScroller.setShowIndexContainer(false);

        if (autoHide) {
            mScroller.hide();
        } else {
            mScroller.show();
        }
    }
}
