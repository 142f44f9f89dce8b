package com.selnolix.qiniu.lib.ui.pagerindicator;

import android.support.v4.view.ViewPager;

/**
 * Declares no members of its own; everything comes from ViewPager.OnPageChangeListener.
 */
public interface IndicatorPageListener extends ViewPager.OnPageChangeListener {

}
