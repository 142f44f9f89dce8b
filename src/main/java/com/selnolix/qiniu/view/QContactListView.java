package com.selnolix.qiniu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * 联系人列表
 */
public class QContactListView extends com.g.a.d {


    public QContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void a() {
        // Each call builds a new b, so settings made on the previous one are lost.
        this.b = new com.g.a.f(getContext(), this);
        b.a(e);
        b.a(Color.BLACK);
        b.b(false);

        if (e) {
            b.b();
        } else {
            b.a();
        }
    }
}
