package com.selnolix.qiniu.view;

/**
 * Touches on a chart, by the index of the point under the finger: the charts report them to their
 * fragment, which passes them on to the screen holding it (so that its pager stops scrolling).
 */
public interface ChartTouchCallback {

	/** A finger went down on the point no. */
	void onTouch(int no);

	/** The finger moved onto the point no. */
	void onMove(int no);

	/** The finger left the chart. */
	void onRelease();

	/** The technical indicator area of the chart was tapped. */
	void onTechnicalClick();
}
