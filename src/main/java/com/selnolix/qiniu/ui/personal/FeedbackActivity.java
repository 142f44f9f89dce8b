/*
 * Collects free-text feedback, sends it with ApiClient2.sendFeedback, and then closes. Text
 * shorter than 10 characters is rejected with a tip, and the keyboard opens for the text box
 * shortly after the screen starts.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.ApiClient2;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.stats.agent.Analytics;

import java.util.Timer;
import java.util.TimerTask;

public class FeedbackActivity extends Activity {

	private EditText contentEdit;
	/**
	 * Set while a send is in flight, so repeated taps before the screen closes do not send again.
	 */
	private Boolean submitting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		contentEdit = (EditText)findViewById(R.id.et_content);
		
		// One-shot timer: its task opens the keyboard once after the delay, then cancels the timer
		// so the timer's thread stops.
		final Timer timer = new Timer();  
		//设置timertask  
		timer.schedule(new TimerTask()  {  
		  public   void   run()   {  
		    InputMethodManager inputManager    =    
		                            (InputMethodManager)contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
		    inputManager.showSoftInput(contentEdit,0);  
		    timer.cancel();
		}  
		},998);
		
		((TextView)findViewById(R.id.title)).setText(R.string.pe_setting_feedback);
		
		TextView confirmTextView = (TextView)findViewById(R.id.tv_title_next);
		confirmTextView.setText(R.string.pe_feedback_send);
		confirmTextView.setVisibility(View.VISIBLE);
		confirmTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!submitting){
					String contentString = contentEdit.getText().toString();
					// Length is counted in chars of the raw text, so spaces count too.
					if(contentString.length() < 10){
						ToastUtil.show(FeedbackActivity.this, R.string.pe_feedback_too_less, Toast.LENGTH_SHORT);
					}else{
						submitting = true;
						ApiClient2.getInstance(FeedbackActivity.this)
							.sendFeedback(contentString, new ResponseCallback() {
								
								@Override
								public void onSuccess(Object object) {
									// The thank-you toast only shows on success; a failure is
									// logged with no message to the user.
									ToastUtil.show(FeedbackActivity.this, R.string.pe_feedback_tks, Toast.LENGTH_LONG);
									submitting = false;
								}
								
								@Override
								public void onFailure(int errorCode, String errorString) {
									Logger2.debug("FeedbackActivity", "errorCode:" + errorCode + ",errorString:" + errorString);
									submitting = false;
								}
							});
						// The screen closes right after the request is sent, without waiting for
						// the reply.
						finish();	
					}
					
				}
				
			}
		});
	}
	
	public void onBack(View view){
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so the time spent on this screen is recorded.
		Analytics.onPageStart("FeedbackActivity");
    	Analytics.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd("FeedbackActivity");
    	Analytics.onPause(this);
	}
}
