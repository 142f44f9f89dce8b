/*
 * Opens the dimension detail for one stock, checks that its dimension rows are compared with a
 * peer stock, then follows the first row into the line activity and checks that it shows the same
 * peer. It ends with a second stock whose compared stock comes from the rest of the market. Each
 * screen loads asynchronously, so every check waits on the views it reads.
 */
package com.selnolix.qiniu.ui.dimension;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.DataEntry;
import com.selnolix.qiniu.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Dimensions: a stock's dimensions against a peer's, then one figure's line over time against the peer's.
 */
@RunWith(RobolectricTestRunner.class)
public class StockDimensionDetailActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void comparesDimensionsThenAFiguresLines() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockDimensionDetailActivity.class);
		intent.putExtra("stock_code", "600036");
		intent.putExtra("stock_name", "招商银行");
		StockDimensionDetailActivity detail = Robolectric.buildActivity(StockDimensionDetailActivity.class, intent)
				.setup().get();
		ViewGroup rows = (ViewGroup) detail.findViewById(R.id.view_dimension);
		// Four tabs and a hidden progress bar together mark the end of loading; checking only one
		// of them could read the views mid-load.
		waitFor(() -> ((ViewGroup) detail.findViewById(R.id.layout_dimension_tab)).getChildCount() == 4
				&& detail.findViewById(R.id.progress_load).getVisibility() == View.GONE);
		TextView peer = (TextView) detail.findViewById(R.id.tv_dimension_compare);
		assertEquals("平安银行", peer.getText().toString());
		TextView peerValue = (TextView) rows.getChildAt(0).findViewById(R.id.tv_compare_value);
		// The compare value can be filled after the rest, so the test waits for any text before
		// asserting it is not the double-dash placeholder.
		waitFor(() -> !peerValue.getText().toString().isEmpty());
		assertNotEquals("--", peerValue.getText().toString());

		rows.getChildAt(0).performClick();
		// In Robolectric the click only records the intent; it is taken from the shadow and built
		// into the line activity by hand.
		Intent lineIntent = shadowOf(detail).getNextStartedActivity();
		// The first row is the pe dimension, carried as a serialized DataEntry.
		assertEquals("pe", ((DataEntry) lineIntent.getSerializableExtra("dimension_data")).getDimensionType());
		StockDimensionLineActivity line = Robolectric.buildActivity(StockDimensionLineActivity.class, lineIntent)
				.setup().get();
		TextView explain = (TextView) line.findViewById(R.id.tv_explain);
		TextView lineCompare = (TextView) line.findViewById(R.id.tv_dimension_compare);
		// The explanation, the peer name and the hidden progress bar are all awaited before the
		// base label and peer are read.
		waitFor(() -> explain.getText().length() > 0 && lineCompare.getText().length() > 0
				&& line.findViewById(R.id.progress_load).getVisibility() == View.GONE);
		assertEquals("市盈率", ((TextView) line.findViewById(R.id.tv_dimension_base)).getText().toString());
		assertEquals("平安银行", lineCompare.getText().toString());

		// A stock with no peer in its industry or topics is compared with the rest of the market.
		StockDimensionDetailActivity alone = Robolectric.buildActivity(StockDimensionDetailActivity.class,
				intent.putExtra("stock_code", "600276").putExtra("stock_name", "恒瑞医药")).setup().get();
		// The same intent is reused with its stock extras overwritten by putExtra, so the second
		// activity opens on the other stock; the wait expects a market stock as the compared name.
		waitFor(() -> "贵州茅台".equals(((TextView) alone.findViewById(R.id.tv_dimension_compare)).getText().toString()));
	}
}
