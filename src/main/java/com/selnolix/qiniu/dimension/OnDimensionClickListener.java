package com.selnolix.qiniu.dimension;

import android.view.View;

/**
 * A tap on a figure's row of a CompareDimensionView.
 */
public interface OnDimensionClickListener {
    void onItemClick(int pos, View view);
}
