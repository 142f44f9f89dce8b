/*
 * Fetches the user's space info once and fills the profile header, balance, ranking and profit
 * views, plus the ProfitAndLossView chart. onCreate calls initViews before loadData, so the views
 * exist when showData runs. If the request fails, nothing is changed, and the views keep what the
 * layout defines. Analytics page timing runs from onResume to onPause.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.net.ApiClient2;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.view.HeadImageView;
import com.stats.agent.Analytics;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MySpaceActivity extends Activity {

	private Context context;
	private HeadImageView headImageView;
	private TextView nameView;
	private TextView levelView;
	private TextView friendCountView;
	private TextView signatureView;
	private TextView gainView;
	private TextView moneyView;
	private TextView nationRankView;
	private TextView weekRankView;
	private TextView weekProfitView;
	private TextView monthRankView;
	private TextView monthProfitView;
	private ProfitAndLossView profitView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_myspace);
		initViews();
		loadData();
	}

	private void initViews() {
		headImageView = (HeadImageView) findViewById(R.id.iv_detail_head);
		nameView = (TextView) findViewById(R.id.tv_detail_name);
		levelView = (TextView) findViewById(R.id.tv_detail_level);
		friendCountView = (TextView) findViewById(R.id.tv_detail_friendno);
		signatureView = (TextView) findViewById(R.id.tv_signature);
		gainView = (TextView) findViewById(R.id.tv_detail_gain);
		moneyView = (TextView) findViewById(R.id.tv_detail_money);
		nationRankView = (TextView) findViewById(R.id.tv_detail_rank_nation);
		weekRankView = (TextView) findViewById(R.id.tv_rank_week);
		weekProfitView = (TextView) findViewById(R.id.tv_profit_week);
		monthRankView = (TextView) findViewById(R.id.tv_rank_month);
		monthProfitView = (TextView) findViewById(R.id.tv_profit_month);
		profitView = (ProfitAndLossView) findViewById(R.id.pl_view);
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.pe_myspace);
	}

	/**
	 * Sends a single request for the whole page; onFailure is empty, so a failed request leaves
	 * every view unchanged.
	 */
	private void loadData() {
		ApiClient2.getInstance(context).getSpaceInfo(new ResponseCallback() {

			@Override
			public void onSuccess(Object data) {
				// 获取 数据成功回调
				Logger2.debug("MySpaceActivity", "object:" + data);
				showData(data);
			}

			@Override
			public void onFailure(int code, String message) {

			}
		});
	}

	/**
	 * Reads the fields in order and stops at the first missing key or wrong type with a
	 * JSONException. Views set before that point keep their new values, and the rest keep their
	 * layout values.
	 */
	private void showData(Object obj) {
		JSONObject jObj = (JSONObject) obj;
		try {
			JSONObject object = jObj.getJSONObject("data");
			object.getString("tradeMoney");
			nameView.setText(object.getString("name"));
			levelView.setText(object.getString("level"));
			friendCountView.setText(object.getString("friendCount"));
			String doing = object.getString("doing");
			// An empty signature hides its view completely instead of showing a blank line.
			if (TextUtils.isEmpty(doing)) {
				signatureView.setVisibility(View.GONE);
			} else {
				signatureView.setText(doing);
				signatureView.setVisibility(View.VISIBLE);
			}
			gainView.setText(formatRate(object.getDouble("totalRate")));
			double money = object.getDouble("accountMoney");
			// Formatted in the default locale with two decimals: 1234.5 becomes "1234.50".
			moneyView.setText(String.format("%.2f", money));
			nationRankView.setText(object.getString("qgRank"));
			weekRankView.setText(object.getString("weekRank"));
			weekProfitView.setText(formatRate(object.getDouble("weekProfit")));
			monthRankView.setText(object.getString("monthRank"));
			monthProfitView.setText(formatRate(object.getDouble("monthProfit")));
			int tradeMoney = object.getInt("tradeMoney");
			int qiuBaiMoney = object.getInt("qiuBaiMoney");
			// The chart takes the two amounts as ints, read with getInt.
			profitView.setValues(tradeMoney, qiuBaiMoney);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns a fraction into a percentage with two decimals in the device locale: 0.1234 becomes
	 * "12.34%" and -0.05 becomes "-5.00%".
	 */
	private static String formatRate(double rate) {
		return String.format(Locale.getDefault(), "%.2f", rate * 100) + "%";
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page timing starts here and ends in onPause, so each visible stretch is counted under
		// this page name.
		Analytics.onPageStart("MySpaceActivity");
		Analytics.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd("MySpaceActivity");
		Analytics.onPause(this);
	}
}
