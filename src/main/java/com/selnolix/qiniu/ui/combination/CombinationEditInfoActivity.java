/*
 * Lets the user rename a combination and edit its investment description, starting from the
 * CombinationDetail passed as the serializable extra "combination_detail". The finish button and
 * the title bar's next view both call submit. submit checks the name, writes both fields into the
 * detail's CombinationInfo, shows the loading view and calls CombinationApi.updateCombination. On
 * success it sends a SyncRequest and closes the screen; on failure it only hides the loading view
 * so the user can try again. The loading view's visibility also serves as the in-flight flag that
 * blocks repeated submits.
 */
package com.selnolix.qiniu.ui.combination;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.history.CombinationDetail;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.net.CombinationApi;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserPrefs;

public class CombinationEditInfoActivity extends Activity {

	private EditText nameEdit;
	private EditText investEdit;

	private Context context;

	private View loadingView;

	private CombinationDetail detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_combination_edit_info);
		initViews();
	}

	private void initViews() {
		// The extra must be present: its CombinationInfo name and invest description are
		// dereferenced a few lines below, so a missing detail or a null field throws here during
		// onCreate.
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

		View finishBtn = findViewById(R.id.btn_finish);
		finishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		investEdit = (EditText) findViewById(R.id.et_combination_invest);
		nameEdit = (EditText) findViewById(R.id.et_combination_name);

		((TextView) findViewById(R.id.title)).setText("修改本基金信息");
		nameEdit.setText(detail.getCombinationInfo().getName());
		// Moves the cursor to the end of the prefilled text, so a five-character name leaves the
		// caret at index 5.
		nameEdit.setSelection(detail.getCombinationInfo().getName().length());
		// The field is filled from getInvestDescription, but submit writes the edited text back
		// through CombinationInfo.setDescription.
		investEdit.setText(detail.getInvestDescription());
		investEdit.setSelection(detail.getInvestDescription().length());

		TextView nextView = (TextView) findViewById(R.id.tv_title_next);
		nextView.setText("完成");
		nextView.setVisibility(View.VISIBLE);
		nextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		// submit reads this view's visibility, so it must be assigned before any button can be
		// tapped.
		loadingView = findViewById(R.id.pb_loading);
	}

	private void submit() {
		// ignore repeated taps while a request is running
		if (loadingView.getVisibility() == View.VISIBLE) {
			return;
		}

		String nameText = nameEdit.getText().toString();
		String descText = investEdit.getText().toString();

		// Only the name is required; an empty description is accepted and sent as is.
		if (TextUtils.isEmpty(nameText)) {
			ToastUtil.show(context, "基金名字不可为空");
		} else {
			// The in-memory detail is updated before the request, and the API call reads the
			// values back from it.
			detail.getCombinationInfo().setName(nameText);
			detail.getCombinationInfo().setDescription(descText);

			UserPrefs setting = new UserPrefs(context);
			String uin = setting.getUin();

			// Shown before the request starts so that the guard at the top of submit rejects a
			// second tap until a callback runs.
			loadingView.setVisibility(View.VISIBLE);
			CombinationApi.getInstance(context).updateCombination(uin, detail.getCombinationInfo().getId(),
					detail.getCombinationInfo().getName(), detail.getCombinationInfo().getDescription(),
					new ResponseCallback() {

						@Override
						public void onSuccess(Object result) {
							ToastUtil.show(context, "修改成功");
							// On success, sends a SyncRequest with code 2064 through
							// RequestManager without a callback and then finishes; the loading
							// view stays visible until the activity closes.
							SyncRequest syncRequest = new SyncRequest(
									context, 2064);
							RequestManager.getInstance(context)
									.send(syncRequest, null);
							finish();
						}

						@Override
						public void onFailure(int errorCode,
								String errorString) {
							Logger2.debug("CombinationEditInfoActivity" , "errorString:" + errorString);
							// Hiding the loading view lets submit run again; a failure only writes
							// a debug log and shows no message.
							loadingView.setVisibility(View.GONE);
						}
					});
		}
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the page-end and pause calls in onPause, so each visit is reported as one
		// page view.
		com.stats.agent.Analytics.onPageStart("CombinationEditInfoActivity");
		com.stats.agent.Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd("CombinationEditInfoActivity");
		com.stats.agent.Analytics.onPause(this);
	}

}
