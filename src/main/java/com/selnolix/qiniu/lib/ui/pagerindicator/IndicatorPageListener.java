package com.selnolix.qiniu.lib.ui.pagerindicator;

import android.support.v4.view.ViewPager;

/**
 * Declares no members of its own; everything comes from ViewPager.f.
 */
public interface IndicatorPageListener extends ViewPager.f {

}
