/*
 * Sends a verification message for the "fin" value passed in the launching intent to
 * AceService.verify. While the request runs a spinner is shown; on failure the error is logged, a
 * toast is shown and the screen stays open for another attempt, and on success a toast is shown
 * and the activity finishes.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.net.AceService;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.stats.agent.Analytics;

public class AddVerificationActivity extends Activity {

    private Context context;
    private Button sendButton;
    private EditText verificationInput;
    private View loadingView;
    /**
     * Read from the "fin" intent extra and passed unchanged to verify; it is null when the extra
     * is absent.
     */
    private String finCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addverification);
        context = this;
        TextView titleView = (TextView)this.findViewById(R.id.title);
        titleView.setText(R.string.contact_title_add);
        finCode = getIntent().getStringExtra("fin");

        verificationInput = (EditText) findViewById(R.id.et_verification);

        sendButton = (Button)this.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The spinner is looked up on each click, before the request starts, so both
                // callbacks can hide it afterwards.
                loadingView = AddVerificationActivity.this.findViewById(R.id.pb_loading);
                loadingView.setVisibility(View.VISIBLE);
                // The text is sent without an emptiness check, so an empty message is submitted as
                // it stands.
                String verificationString = verificationInput.getEditableText().toString();
                
                AceService.getInstance(context)
                    .verify(finCode, verificationString, new ResponseCallback() {

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        Logger2.error("AddVerificationActivity", errorString);
                        ToastUtil.show(context, "服务器忙，请稍后添加");
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        Logger2.info("AddVerificationActivity", object + "");
                        ToastUtil.show(context, "发送验证成功");
                        loadingView.setVisibility(View.GONE);
                        finish();
                    }
                });
            }
        });
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * Analytics page tracking under a fixed name, paired with the end call in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart("AddVerificationActivity");
        Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd("AddVerificationActivity");
        Analytics.onPause(this);
    }
}
