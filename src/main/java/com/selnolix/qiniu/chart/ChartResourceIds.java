package com.selnolix.qiniu.chart;

import com.selnolix.qiniu.R;

/**
 * The resources of the charts' text overlay.
 */
public class ChartResourceIds {

	public static class ColorIds {
		public static final int item_white = R.color.item_white;
	}

	public static class DrawableIds {
		public static final int chart_text_bg = R.drawable.chart_text_bg;
	}
}
