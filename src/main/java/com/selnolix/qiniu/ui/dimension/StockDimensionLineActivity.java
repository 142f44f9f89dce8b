/*
 * Shows one stock's dimension curve over roughly the last ten years and overlays the same
 * dimension for a second stock picked from a wheel. Requests run in a fixed chain: the base series
 * first, then the list of comparison stocks, then the compare series for the selected stock. Each
 * later request starts only from the previous one's success callback. The base series' time points
 * (baseDimensionList) and the shared startTime/endTime window tie the compare requests and their
 * alignment to the base data. selectedCode lets replies for a stock that is no longer selected be
 * dropped.
 */
package com.selnolix.qiniu.ui.dimension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.DataEntry;
import com.selnolix.qiniu.model.StockBrief;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.dimension.DimensionGraphView;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.ViewUtil;
import com.selnolix.qiniu.view.WheelView;
import com.stats.agent.Analytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/** 维度曲线*/
public class StockDimensionLineActivity extends Activity {

	/**
	 * Used as the log tag and as the analytics page name in onResume/onPause.
	 */
	private static final String TAG = StockDimensionLineActivity.class.getSimpleName();
	private Context context;
	private StockClient stockService;
	private DimensionGraphView graphView;
	private TextView compareLabel;
	private TextView explainView;
	private View progressView;
	private WheelView stockPicker;
	private ArrayList<StockBrief> stockItems;

	/**
	 * Comes from the intent and gives both the title and the dimension type sent with every curve
	 * request.
	 */
	private DataEntry dimensionData ;
	private String stockCode;
	/**
	 * The request window; endTime is narrowed to the last base point once the base series arrives.
	 */
	private long startTime;
	private long endTime;
	/**
	 * Set only by the base request's success; CompareDataCallback aligns compare points against
	 * these timestamps.
	 */
	private ArrayList<DataEntry> baseDimensionList;
	/**
	 * The stock whose compare curve is wanted; replies carrying any other code are ignored.
	 */
	private String selectedCode;
	private String selectedName;
	private int baseColor;
	private int compareColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_dimension_line);
		ViewUtil.setupContentLayout(this, R.id.layout_dimension_line);
		initViews();
		loadData();
	}

	private void initViews() {
		this.context = this;
		Intent intent = getIntent();
		stockCode = intent.getStringExtra("stock_code");
		// The "dimension_data" extra is required, since its title is read on the next line.
		dimensionData = (DataEntry) intent.getSerializableExtra("dimension_data");
		TextView titleTextView = (TextView) findViewById(R.id.tv_dimension_base);
		titleTextView.setText(dimensionData.getTitle());
		// Titles longer than 10 characters drop to 16sp.
		if(titleTextView.length() > 10){
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		TextView stockTextView = (TextView) findViewById(R.id.tv_dimension_stock);
		stockTextView.setText(intent.getStringExtra("stock_name"));

		compareLabel = (TextView) findViewById(R.id.tv_dimension_compare);

		graphView = (DimensionGraphView) findViewById(R.id.stockDimensionLine);
		stockPicker = (WheelView) findViewById(R.id.picker_stock);
		progressView = findViewById(R.id.progress_load);

		stockService = new StockClient(context);

		// Colors passed in the intent override the resource defaults, and the same values tint the
		// legend swatches and the graph lines.
		baseColor = getIntent().getIntExtra("base_color", getResources().getColor(R.color.dimension_line_base_color));
		compareColor = getIntent().getIntExtra("compare_color", getResources().getColor(R.color.dimension_line_compare_color));
		View baseColorView = findViewById(R.id.view_color_base);
		View compareColorView = findViewById(R.id.view_color_compare);
		// Assumes the swatch view's background is a GradientDrawable so its fill can be recolored.
		GradientDrawable baseShape = (GradientDrawable) baseColorView.getBackground();
		baseShape.setColor(baseColor);
		GradientDrawable compareShape = (GradientDrawable) compareColorView.getBackground();
		compareShape.setColor(compareColor);

		TextView descTextView = (TextView) findViewById(R.id.tv_desc);
		descTextView.setText("* " + intent.getStringExtra("dimension_desc"));

		explainView = (TextView) findViewById(R.id.tv_explain);
	}

	private void loadData() {
		
		endTime = System.currentTimeMillis();
		Calendar now = Calendar.getInstance();
		// Calendar months are zero-based, so this sets February 1 of the year ten years back,
		// keeping the current time of day.
		now.set(now.get(Calendar.YEAR) - 10, 1, 1);
		startTime = now.getTimeInMillis();
		
		//获取基本维度曲线数据
		stockService.loadDimensionLine(stockCode, dimensionData.getDimensionType(), startTime , endTime,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object object) {
						Logger2.info(TAG, "getDimensionLineData onDataFinish");
						// Stored in the field so later compare replies can be matched point by
						// point against it.
						baseDimensionList = DataEntry.parseList((JSONObject) object);

						ArrayList<Float> values = new ArrayList<Float>();
						ArrayList<Long> times = new ArrayList<Long>();
						for (DataEntry info : baseDimensionList) {
							values.add(info.getValue());
							times.add(info.getTime());
						}

						// The explanation text is shown even when the series turns out empty.
						JSONObject jsonObject = ((JSONObject) object).optJSONObject("data");
						if(jsonObject != null){
							String explain = jsonObject.optString("desc");
							explainView.setText(explain);
						}

						// With no base points there is nothing to align against, so the comparison
						// list is never requested.
						if (values.size() == 0)
						{
							Logger2.warn(TAG, "values.size() == 0");
							return;
						}
						graphView.setBaseData(values, baseColor, times);
						// Compare requests reuse this end time so they cover the same span as the
						// plotted base data.
						endTime = times.get(times.size()-1);

						//获取相关股票的名称列表
						stockService.getCompareStocks(stockCode, new ResponseCallback() {
							@Override
							public void onSuccess(Object object) {
								stockItems = StockBrief.parseList((JSONObject) object, stockCode);

								//显示股票列表
								List<String> data = new ArrayList<String>();
								for (StockBrief info : stockItems) {
									data.add(info.getName());
								}
								// When stockItems is not empty, its first entry is read right
								// after this to load the initial comparison.
								stockPicker.setOffset(3);
								stockPicker.setSeletion(0);
								stockPicker.setItems(data);
								stockPicker.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

									@Override
									public void onItemSelected(int selectedIndex, String item) {
										// Selection is matched by display name; if two stocks
										// share a name the last one wins, and if none matches,
										// selectedCode keeps its previous value.
										for(StockBrief info : stockItems){
											if(info.getName().equals(item)){
												selectedCode = info.getCode();
											}
										}
										selectedName = item;
										loadCompareData();
									}
								});
								if (stockItems.isEmpty()) {
									Logger2.warn(TAG, "stockItems.size() == 0");
									return;
								}
								// The first automatic comparison uses the picker's current index,
								// which was set to 0 above.
								selectedCode = stockItems.get(stockPicker.getSeletedIndex()).getCode();
								selectedName = stockItems.get(stockPicker.getSeletedIndex()).getName();
								loadCompareData();
							}
							@Override
							public void onFailure(int errorCode, String errorString) {
								Logger2.warn(TAG, "onError:" + errorCode + "," + errorString);
								ToastUtil.show(context, "系统繁忙，请稍后重试！");
							}
						});
					}

					@Override
					public void onFailure(int errorCode, String errorString) {
						Logger2.warn(TAG, "onError:" + errorCode + "," + errorString);
						ToastUtil.show(context, "系统繁忙，请稍后重试！");
					}
				});

	}

	private void loadCompareData() {
		progressView.setVisibility(View.VISIBLE);
		compareLabel.setText(selectedName);
		//请求比较股票维度曲线
		stockService.loadDimensionLine(selectedCode, dimensionData.getDimensionType(), startTime, endTime,
				new CompareDataCallback(selectedCode));
	}

	/** 返回*/
	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are reported in matching pairs under TAG.
		Analytics.onPageStart(TAG);
		Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(TAG);
		Analytics.onPause(this);
	}

	/**
	 * Keeps the code it was created with, so a reply for a stock that is no longer selected is
	 * ignored.
	 */
	class CompareDataCallback implements ResponseCallback {

		String stockCode;

		public CompareDataCallback(String stockCode) {
			this.stockCode = stockCode;
		}

		@Override
		public void onSuccess(Object object) {
			// Drops the reply if the user picked another stock after this request was sent.
			if (!TextUtils.equals(stockCode, selectedCode)) {
				return;
			}
			ArrayList<DataEntry> list = DataEntry.parseCompareList((JSONObject) object, stockCode);
			ArrayList<Float> values = new ArrayList<Float>();
			// Builds a list the same length as the base series, with null where the compare stock
			// has no point at that time; for example, base times [t1,t2,t3] and compare points at
			// [t1,t3] give [v1,null,v3].
			for (DataEntry info : baseDimensionList) {
				values.add(null);
				for (int i = 0; i < list.size(); i++) {
					DataEntry compare = list.get(i);
					if (compare.getTime() == info.getTime()) {
						values.set(values.size() - 1, compare.getValue());
						// Each matched compare point is removed, so it is used once and later
						// searches scan a shorter list.
						list.remove(i);
						break;
					}
				}
			}
			graphView.setCompareData(values, compareColor);
			progressView.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(int errorCode, String errorString) {
			// On failure only the spinner is hidden; the graph is not changed by this code.
			progressView.setVisibility(View.GONE);
		}

	}

}
