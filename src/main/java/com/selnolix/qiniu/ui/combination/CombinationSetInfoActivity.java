/*
 * The last step of creating a combination. The user names it and picks a target gain of 1 to 100
 * percent from a wheel overlay; submit then sends the detail's create data through
 * CombinationApi.createCombination. The CombinationDetail arrives as the serializable extra
 * "combination_detail". submit writes the name and the gain, as a fraction, into its
 * CombinationInfo before reading getCreateData. gainPercent stays 0 until a value is confirmed on
 * the wheel, and while it is 0 submit refuses to send. On success it returns to MainActivity with
 * CLEAR_TOP, sends a sync request and finishes; on failure it shows a toast and hides the loading
 * view.
 */
package com.selnolix.qiniu.ui.combination;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.history.CombinationDetail;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.net.CombinationApi;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.ui.MainActivity;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserPrefs;
import com.selnolix.qiniu.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class CombinationSetInfoActivity extends Activity {

	private EditText nameEdit;
	private TextView gainView;

	private Context context;
	private CombinationDetail detail;

	private View loadingView;

	private View wheelDialog;
	private WheelView wheelPicker;
	/**
	 * 0 means no gain has been chosen yet; once a value is confirmed it is 1 to 100, the wheel
	 * index plus one.
	 */
	private int gainPercent = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_combination_set_info);
		initViews();
	}

	private void initViews() {
		detail = (CombinationDetail) getIntent().getSerializableExtra(
				"combination_detail");
		context = this;

		View backView = findViewById(R.id.tv_title_before);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		gainView = (TextView) findViewById(R.id.et_combination_gain);
		nameEdit = (EditText) findViewById(R.id.et_combination_name);

		gainView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWheelDialog();
			}
		});

		((TextView) findViewById(R.id.title)).setText("");

		TextView nextView = (TextView) findViewById(R.id.tv_title_next);
		nextView.setText("完成");
		nextView.setVisibility(View.VISIBLE);
		nextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		loadingView = findViewById(R.id.pb_loading);

		wheelDialog = findViewById(R.id.layout_wheel_dialog);
		// The overlay starts hidden. Tapping the overlay background closes it without changing
		// gainPercent.
		wheelDialog.setVisibility(View.GONE);
		wheelDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideWheelDialog();
			}
		});

		wheelPicker = (WheelView) findViewById(R.id.picker_num);
		wheelPicker.setTextSize(24.6F);
		wheelPicker.setTextPadding(10.0F);
		wheelPicker.setOffset(2);
		List<String> data = new ArrayList<String>();
		// The items are "1" through "100", so index i shows the value i + 1.
		for (int index = 1; index < 101; index++) {
			data.add(String.valueOf(index));
		}
		wheelPicker.setItems(data);
		// This starting index is replaced every time the dialog opens, because showWheelDialog
		// sets the index from gainPercent.
		wheelPicker.setSeletion(50);

		View confirmBtn = findViewById(R.id.tv_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideWheelDialog();
				// Index plus one gives the percent: index 14 becomes 15 and is shown as "15%".
				gainPercent = wheelPicker.getSeletedIndex()+1;
				gainView.setText(gainPercent + "%");
			}
		});
	}

	private void showWheelDialog() {
		InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		// Hides the soft keyboard, using the overlay's window token, before the wheel is shown.
		manager.hideSoftInputFromWindow(wheelDialog.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// Restores the wheel to the current value; with no value chosen, max(-1, 0) selects index
		// 0, which shows "1".
		wheelPicker.setSeletion(Math.max(gainPercent - 1, 0));
		wheelDialog.setVisibility(View.VISIBLE);
	}

	private void hideWheelDialog() {
		wheelDialog.setVisibility(View.GONE);
	}

	private void submit() {
		// ignore repeated taps while a request is running
		if (loadingView.getVisibility() == View.VISIBLE) {
			return;
		}

		String nameText = nameEdit.getText().toString();

		if (TextUtils.isEmpty(nameText)) {
			ToastUtil.show(context, "基金名字不可为空");
		} else {
			// The name is written into the detail even if the gain check below fails and nothing
			// is sent.
			detail.getCombinationInfo().setName(nameText);

			UserPrefs setting = new UserPrefs(context);
			String uin = setting.getUin();

			if (gainPercent == 0) {
				ToastUtil.show(context, "收益率不可为空");
			} else {
				// Turns the percent into a fraction, so 15 becomes 0.15f, before it is stored as
				// the target gain.
				float gain = Float.valueOf(gainPercent) / 100f;
				detail.getCombinationInfo().setTargetGain(gain);

				loadingView.setVisibility(View.VISIBLE);

				Logger2.debug("CombinationSetInfoActivity", "mDetail.getCreateData():" + detail.getCreateData());
				
				// getCreateData is read only after setName and setTargetGain have run on the same
				// CombinationInfo.
				CombinationApi.getInstance(context).createCombination(uin, detail.getCreateData(),
						new ResponseCallback() {

							@Override
							public void onSuccess(Object result) {
								Intent intent = new Intent(context,
										MainActivity.class);
								// CLEAR_TOP makes the system close every activity above an
								// existing MainActivity in the task, so the creation screens are
								// removed from the back stack.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								SyncRequest syncRequest = new SyncRequest(
										context, 2064);
								RequestManager.getInstance(context)
										.send(syncRequest, null);

								finish();
							}

							@Override
							public void onFailure(int errorCode,
									String errorString) {
								ToastUtil.show(context, "系统繁忙，请稍后重试");
								loadingView.setVisibility(View.GONE);
							}
						});
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the wheel overlay first; only when the overlay is hidden does it leave the
		// screen.
		if (wheelDialog.getVisibility() == View.VISIBLE) {
			hideWheelDialog();
		} else {
			super.onBackPressed();
		}
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.stats.agent.Analytics.onPageStart("CombinationSetInfoActivity");
		com.stats.agent.Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd("CombinationSetInfoActivity");
		com.stats.agent.Analytics.onPause(this);
	}

}
