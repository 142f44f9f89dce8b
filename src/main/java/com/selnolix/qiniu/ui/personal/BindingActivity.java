/*
 * Lets the signed-in user link or unlink QQ, Sina Weibo and WeChat logins and link a phone number,
 * and shows the state of each. Start-up reads the saved state from UserPrefs. A tap on a platform
 * row either asks to confirm an unlink and then calls ApiClient.unbind, or runs ShareSDK
 * authorization. That authorization's PlatformListener posts to BindHandler, which may first ask
 * for a password before bindPlatformAccount calls ApiClient.bind. Both success replies end in
 * onBindInfoLoaded, which repaints the rows and saves the returned UserInfo, and bindType and
 * sharePlatform carry the chosen platform from the tap to the later dialog or callback.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.net.ApiClient;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.model.UserInfo;
import com.selnolix.qiniu.util.PasswordEncoder;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserPrefs;
import com.selnolix.qiniu.ui.login.LoginActivity;
import com.selnolix.qiniu.view.TipsDialog;
import com.selnolix.qiniu.view.UnbindDialog;
import com.stats.agent.Analytics;

import java.util.HashMap;

import org.json.JSONObject;

public class BindingActivity extends Activity implements OnClickListener{
	private TextView qqStatusText;
	private TextView sinaStatusText;
	private TextView wechatStatusText;
	private TextView phoneStatusText;
	private TextView titleText;
	private View qqLayout;
	private View sinaLayout;
	private View wechatLayout;
	private View phoneLayout;
	private Context context;
	
	/**
	 * Saved link state, created in refreshBindStatus; it is null until then, and onClick ignores
	 * taps while it is null.
	 */
	private UserPrefs bindState;
	
	/**
	 * Latest state returned by the server after a bind or unbind; it drives updateBindViews and is
	 * saved through UserInfo.save.
	 */
	private UserInfo bindInfo;
	
	/**
	 * Platform chosen in authorizePlatform; bindPlatformAccount reads the user id and token it
	 * stored during authorization, so it must not be replaced in between.
	 */
	private Platform sharePlatform;
	
	/**
	 * Password prompt shown before binding when a phone number is already linked; confirming it
	 * stores the text in password and starts the bind.
	 */
	private PasswordInputDialog loadingDialog;
	private UnbindDialog unbindDialog;
	
	private View loadingView;
	private BindHandler handler;
	
	/**
	 * Platform codes kept in bindType; typeNone and typeQq also serve as the 0 and 1 message codes
	 * that PlatformListener.onComplete sends to BindHandler.
	 */
	private final int typeNone = 0;
	private final int typeQq = 1;
	private final int typeSina = 2;
	private final int typeWechat = 3;
	/**
	 * Platform being linked or unlinked, set by authorizePlatform or confirmUnbind and read later
	 * by the unlink dialog and bindPlatformAccount.
	 */
	private int bindType;
	
	/**
	 * Text typed into the password prompt, sent encoded by PasswordEncoder whenever it is
	 * non-empty.
	 */
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		context = this;
		
		initViews();
		// Views must exist before refreshBindStatus writes to them and hides the spinner that
		// initViews made visible.
		refreshBindStatus();
	}
	
	/**
	 * Rebuilds the row labels from local prefs: a linked item shows its phone number or account
	 * name, an unlinked one shows the bind prompt text. It runs at start and on return from
	 * LoginActivity, so a phone number linked there shows up.
	 */
	private void refreshBindStatus(){
		bindState = new UserPrefs(context);
		loadingView.setVisibility(View.GONE);
		if(bindState.isPhoneBound()){
			phoneStatusText.setText(bindState.getPhone());
		}else {
			phoneStatusText.setText(R.string.pe_btn_binding);
		}
		
		if(bindState.isQqBound()){
			qqStatusText.setText(bindState.getQqName());
		} else {
			qqStatusText.setText(R.string.pe_btn_binding);
		}
		
		if(bindState.isSinaBound()){
			sinaStatusText.setText(bindState.getSinaName());
		}else{
			sinaStatusText.setText(R.string.pe_btn_binding);
		}
		
		if(bindState.isWechatBound()){
			wechatStatusText.setText(bindState.getWechatName());
		}else{
			wechatStatusText.setText(R.string.pe_btn_binding);
		}
		
		// Closes the password prompt if it is still open, so the screen returns to its idle state.
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.cancel();
		}
	}	

	/**
	 * Shared success path for bind and unbind: hides the prompt and spinner and parses the reply
	 * with UserInfo.fromJson. Only when that yields an object does it repaint the rows and save
	 * it; a null parse leaves the screen as it was.
	 */
	private void onBindInfoLoaded(Object object){
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.cancel();
		}
		loadingView.setVisibility(View.GONE);
		// The cast assumes the callback hands over a JSONObject; any other type throws
		// ClassCastException here.
		JSONObject jObject = (JSONObject)object;
		bindInfo = UserInfo.fromJson(jObject);
		if(bindInfo != null){
			updateBindViews();
			bindInfo.save(context);
		}
	}
	
	/**
	 * Same mapping as refreshBindStatus, but it reads from the server reply instead of saved
	 * prefs, so bindInfo must be non-null.
	 */
	private void updateBindViews(){
		if(bindInfo.isPhoneBound()){
			phoneStatusText.setText(bindInfo.getPhone());
		} else {
			phoneStatusText.setText(R.string.pe_btn_binding);
		}
		if(bindInfo.isQqBound()){
			qqStatusText.setText(bindInfo.getQqName());
		}else{
			qqStatusText.setText(R.string.pe_btn_binding);
		}
		
		if(bindInfo.isSinaBound()){
			sinaStatusText.setText(bindInfo.getSinaName());
		}else {
			sinaStatusText.setText(R.string.pe_btn_binding);
		}
		
		if(bindInfo.isWechatBound()){
			wechatStatusText.setText(bindInfo.getWechatName());
		} else {
			wechatStatusText.setText(R.string.pe_btn_binding);
		}
	}
	
	private void initViews(){
		titleText = (TextView)findViewById(R.id.title);
		titleText.setText(R.string.pe_title_binding);
		
		qqStatusText = (TextView)findViewById(R.id.tv_bind_status_qq);
		sinaStatusText = (TextView)findViewById(R.id.tv_bind_status_sina);
		wechatStatusText = (TextView)findViewById(R.id.tv_bind_status_wechat);
		phoneStatusText = (TextView)findViewById(R.id.tv_bind_status_phone);
		
		qqLayout = findViewById(R.id.layout_qq);
		sinaLayout = findViewById(R.id.layout_sina);
		wechatLayout = findViewById(R.id.layout_wechat);
		phoneLayout = findViewById(R.id.layout_phone);
		
		qqLayout.setOnClickListener(this);
		sinaLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		
		// The prompt is built once here and reused for every bind attempt, including the retry
		// after a password error.
		loadingDialog = new PasswordInputDialog(context);
		loadingDialog.setListener(new PasswordInputDialog.PasswordInputListener() {
			
			@Override
			public void onConfirm() {
				loadingDialog.cancel();
				password = loadingDialog.getPassword();
				// The typed text is read before binding, because bindPlatformAccount adds it to
				// the request.
				bindPlatformAccount();
			}
			
			@Override
			public void onCancel() {
				loadingDialog.cancel();
				loadingView.setVisibility(View.GONE);
			}
		});
		
		handler = new BindHandler();
		
		loadingView = findViewById(R.id.pb_loading);
		// The spinner stays visible until refreshBindStatus hides it at the end of onCreate.
		loadingView.setVisibility(View.VISIBLE);
		
		unbindDialog = new UnbindDialog(context);
		unbindDialog.setListener(new UnbindDialog.UnbindListener() {
			
			@Override
			public void onConfirm() {
				unbindDialog.cancel();
				// bindType was set by confirmUnbind just before the dialog opened.
				unbindPlatform(bindType);
			}
			
			@Override
			public void onCancel() {
				loadingView.setVisibility(View.GONE);
				unbindDialog.cancel();
			}
		});
		
		// Paired with stopSDK in onDestroy.
		ShareSDK.initSDK(this);
                        
	}
	
	/**
	 * Counts the linked login methods and refuses an unlink when exactly one remains, so the
	 * account keeps a way to sign in. For example, with only QQ linked bindNum is 1, so a toast
	 * shows and the spinner hides. Otherwise it records entryType and opens the confirm dialog
	 * naming the platform.
	 */
	private void confirmUnbind(int entryType){
		int bindNum = 0;
		if(bindState.isSinaBound()){
			bindNum ++;
		}
		if(bindState.isQqBound()){
			bindNum ++;
		}
		if(bindState.isWechatBound()){
			bindNum ++;
		}
		if(bindState.isPhoneBound()){
			bindNum ++;
		}
		if(bindNum == 1){
			ToastUtil.show(context,"这是您账号最后一个登录凭证,不支持解绑");
			loadingView.setVisibility(View.GONE);
			return;
		}
		
		bindType = entryType;
		String platformName = "";
		switch(entryType){
		case typeQq:
			platformName = "QQ";
			break;
		case typeSina:
			platformName = "新浪微博";
			break;
		case typeWechat:
			platformName = "微信";
			break;
		}
		// The platform name fills the %s; an entryType other than the three platforms leaves it
		// empty.
		String content = String.format("解绑定后将无法使用%s登录,是否确认解绑？", platformName);
		unbindDialog.setMessage(content);
		unbindDialog.show();
	}
	
	@Override
	public void onClick(View v){
		if(bindState == null) return; 
		// The spinner is shown before branching, so paths that send no request hide it again, as
		// the last-credential check, dialog cancels and ShareSDK cancel and error do.
		loadingView.setVisibility(View.VISIBLE);
		switch(v.getId()){
		case R.id.layout_qq:
			handleBindClick(typeQq, bindState.isQqBound());
			break;
		case R.id.layout_sina:
			handleBindClick(typeSina, bindState.isSinaBound());
			break;
		case R.id.layout_wechat:
			handleBindClick(typeWechat, bindState.isWechatBound());
			break;
		case R.id.layout_phone:
			// A linked phone number cannot be unlinked here. An unlinked one is linked through
			// LoginActivity with the "binding" extra, and onActivityResult then rereads the saved
			// state whatever the result.
			if(bindState.isPhoneBound()){
				loadingView.setVisibility(View.GONE);
				TipsDialog tipsDialog = new TipsDialog(context);
				tipsDialog.setMessage("为了您的帐号安全，\n暂不支持手机号解绑。");
				tipsDialog.show();
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("binding", true);
				startActivityForResult(intent,0);
			}
			break;
		}		
	}

	/**
	 * Routes a platform tap: a linked platform is offered for unlinking, an unlinked one starts
	 * ShareSDK authorization.
	 */
	private void handleBindClick(int entry, boolean isBind){
		if(isBind){
			confirmUnbind(entry);
		}else{
			authorizePlatform(entry);
		}
	}
	
	/**
	 * The op_mode codes match the ones bindPlatformAccount sends for the same platform: 3 for QQ,
	 * 4 for WeChat, 5 for Sina Weibo. On success the reply goes through onBindInfoLoaded; on
	 * failure only a toast shows and the rows stay as they were.
	 */
	private void unbindPlatform(int entry){
		HashMap<String, String> unBindMap = new HashMap<>();
		if(entry == typeSina){
			unBindMap.put("param.op_mode", String.valueOf(5));
		}else if(entry == typeQq){
			unBindMap.put("param.op_mode", String.valueOf(3));
		}else if(entry == typeWechat){
			unBindMap.put("param.op_mode", String.valueOf(4));
		}
		
		ApiClient.getInstance(context).unbind(unBindMap, new ResponseCallback() {
			
			@Override
			public void onSuccess(Object object) {
				onBindInfoLoaded(object);
			}
			
			@Override
			public void onFailure(int errorCode, String errorString) {
				Logger2.debug("BindingActivity", "onError " + errorString);
				ToastUtil.show(context,"解绑失败，请稍后再试");
				loadingView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Maps the entry to a ShareSDK platform name (QQ uses QZone) and starts authorization. The
	 * result arrives later in PlatformListener, which relies on the bindType and sharePlatform set
	 * here.
	 */
	private void authorizePlatform(int entry){
		String platformName = "";
		if(entry == typeSina){
			platformName = SinaWeibo.NAME;
		}else if(entry == typeQq){
			platformName = QZone.NAME;
		}else if(entry == typeWechat){
			platformName = Wechat.NAME;
		}
		bindType = entry;
		sharePlatform = ShareSDK.getPlatform(this,platformName);
		sharePlatform.setPlatformActionListener(new PlatformListener());
		sharePlatform.authorize();	
	}
	
	
	/**
	 * Builds the bind request from the credentials ShareSDK stored during authorization: the
	 * platform user id (sent as openid or uid), its access token, and the same op_mode codes as
	 * unbindPlatform.
	 */
	private void bindPlatformAccount(){
		HashMap<String, String> accessMap = new HashMap<>();
		if(bindType == typeQq){
			String openId = sharePlatform.getDb().getUserId();
			accessMap.put("param.openid", openId);
			accessMap.put("param.oauth_consumer_key", "YOUR_QQ_APP_ID");
			String accessString = sharePlatform.getDb().getToken();
			accessMap.put("param.access_token", accessString);
			accessMap.put("param.op_mode", String.valueOf(3));
		}else if(bindType == typeSina){
			String uid = sharePlatform.getDb().getUserId();
			accessMap.put("param.uid", uid);
			String accessString = sharePlatform.getDb().getToken();
			accessMap.put("param.access_token", accessString);
			accessMap.put("param.op_mode", String.valueOf(5));
		}else if(bindType == typeWechat){
			String openId = sharePlatform.getDb().getUserId();
			accessMap.put("param.openid", openId);
			accessMap.put("param.oauth_consumer_key", "YOUR_QQ_APP_ID");
			String accessString = sharePlatform.getDb().getToken();
			accessMap.put("param.access_token", accessString);
			accessMap.put("param.op_mode", String.valueOf(4));
		}
		
		// An empty or null password is left out of the request.
		if(!TextUtils.isEmpty(password)){
			accessMap.put("param.pwd", PasswordEncoder.encode(password));
		}
		
		ApiClient.getInstance(this).bind(accessMap, new ResponseCallback(){
			@Override
			public void onFailure(int errorCode, String errorString) {
				// -100 shows the lr_tips_bind_password_error tip and reopens the prompt so the
				// user can retry. -101 shows lr_tips_bind_fail_registed and closes the prompt, and
				// other codes are only logged. The spinner is hidden in every case afterwards.
				switch(errorCode){
				case -100 :
					ToastUtil.show(BindingActivity.this, R.string.lr_tips_bind_password_error, Toast.LENGTH_SHORT);
					if(loadingDialog != null){
						loadingDialog.show();
					}
					break;
				case -101:
					ToastUtil.show(BindingActivity.this, R.string.lr_tips_bind_fail_registed, Toast.LENGTH_SHORT);
					if(loadingDialog != null && loadingDialog.isShowing()){
						loadingDialog.cancel();
					}
					break;
				default:
					Logger2.debug("BindingActivity", "onError " + errorString);
					break;
				}
				loadingView.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(Object object) {
				onBindInfoLoaded(object);
			}
		});
	}
	
	/**
	 * Created on the thread running onCreate, so PlatformListener callbacks reach the views
	 * through that thread's queue whichever thread delivers them. Message 0 opens the password
	 * prompt, 1 binds at once, and 2 and 3 only hide the spinner.
	 */
	class BindHandler extends Handler{
		public BindHandler(){
			super();
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0 :
				loadingDialog.show();
				break;
			case 1 :
				bindPlatformAccount();
				break;
			case 2 :
			case 3 :
				loadingView.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request and result code; the only activity started for a result here is the
		// phone-linking LoginActivity.
		refreshBindStatus();
	}

	class PlatformListener implements PlatformActionListener{
		@Override
		public void onCancel(Platform arg0, int arg1) {
			Logger2.info("onLeftCancel Platform:" + arg0);
			handler.sendEmptyMessage(2);
		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			// With a phone number linked the user is asked for a password first (message 0);
			// otherwise the bind goes out at once (message 1).
			if(bindState.isPhoneBound()){
				handler.sendEmptyMessage(typeNone);
			}else{
				handler.sendEmptyMessage(typeQq);
			}
		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			arg2.printStackTrace();
			handler.sendEmptyMessage(3);
		}
	}	
	
	@Override
	protected void onDestroy() {
		// Releases the ShareSDK instance set up in initViews before the activity goes away.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
    public void onBack(View view){
    	finish();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Paired with onPageEnd in onPause, so the time spent on this screen is recorded.
    	Analytics.onPageStart("BindingActivity");
    	Analytics.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	Analytics.onPageEnd("BindingActivity");
    	Analytics.onPause(this);
    }
}
