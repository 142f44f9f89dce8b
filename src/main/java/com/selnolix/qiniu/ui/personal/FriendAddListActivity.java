/*
 * Shows people the user can invite or add, taken either from phone contacts or from Weibo.
 * onCreate starts a background thread that runs loadFriends, which picks a path for the chosen
 * mode. In phone mode it may first upload the device contacts; in Weibo mode it may first
 * authorize and log in. Each page request is parsed by FriendListCallback into friends and the
 * running counters, then posts a message that UiHandler hands to refreshList to update the
 * adapter. onLoadMore bumps page and swaps in a fresh friends list before requesting the next
 * page, so page, friends, displayFriends and the three counters are shared state across these
 * steps.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.UserInfo;
import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.adapter.FriendAddAdapter;
import com.selnolix.qiniu.net.ApiClient;
import com.selnolix.qiniu.net.AceService;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.db.dao.FriendDao;
import com.selnolix.qiniu.util.FriendCache;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.ui.discovery.DetailActivity;
import com.stats.agent.Analytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own XListView listener, so the list's load-more gesture calls onLoadMore
 * below.
 */
public class FriendAddListActivity extends Activity implements XListView.IXListViewListener {
	class FriendItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			UserInfo2 friend = displayFriends.get(position);
			if (addType == ADD_TYPE_BY_PHONE) {

				String bodyString = friend.getContactName() + "," + inviteContent;
				String phoneString = friend.getPhone();
				// Numbers with any non-digit character are refused before an SMS intent is built;
				// for example "+8613..." is rejected because of the '+'.
				if (!TextUtils.isDigitsOnly(phoneString)) {
					ToastUtil.show(context, "电话非法，请修改后重试");
				} else {
					// ACTION_SENDTO with an smsto: URI targets the messaging app, and the sms_body
					// extra prefills the message text.
					Uri uri = Uri.parse("smsto://" + phoneString);
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra("sms_body", bodyString);
					context.startActivity(intent);
				}
			} else {
				String bodyString = "@" + friend.getContactName() + "," + inviteContent;
				Intent intent = new Intent(context, InviteActivity.class);
				intent.putExtra(InviteActivity.EXTRA_CONTENT, bodyString);
				intent.putExtra(ADD_TYPE_KEY, ADD_TYPE_BY_WEIBO);
				context.startActivity(intent);
			}
		}

	}

	/**
	 * Parses one page response and appends the entries to friends, without touching
	 * displayFriends. Entries under "registried" keep their server status, those under
	 * "unRegistry" get status "4" and only a token pair, and those under "friends" get status "5".
	 * Success, parse failure and request failure all post message 0, so refreshList always runs
	 * and hides the spinner.
	 */
	class FriendListCallback implements ResponseCallback {

		@Override
		public void onFailure(int errorCode, String errorString) {
			Logger2.error(TAG, "errorCode:" + errorCode + ",errorString:" + errorString);
			// friends is left unchanged here. After onLoadMore that list is empty, so refreshList
			// appends nothing and only ends the loading footer.
			handler.sendEmptyMessage(0);
		}

		@Override
		public void onSuccess(Object object) {
			Logger2.info(TAG, object + "");
			// Set when any of the three keys is present and non-null, even if its array is empty.
			Boolean hasData = false;
			try {
				JSONObject jsonObject = (JSONObject) object;
				JSONObject dataJsonObject = jsonObject.getJSONObject("data");

				if (!dataJsonObject.isNull("registried")) {
					JSONArray regArray = dataJsonObject.getJSONArray("registried");
					for (int i = 0; i < regArray.length(); i++) {
						JSONObject itemJsonObject = regArray.getJSONObject(i);
						String uinString = itemJsonObject.getString("uin");
						// Skips the signed-in user's own record, so that entry is neither listed
						// nor counted.
						if (!uinString.equals(UserUtil.getUin(context))) {
							UserInfo2 friend = new UserInfo2();
							friend.setNickName(itemJsonObject.getString("nickName"));
							friend.setTokenName(itemJsonObject.getString("tokenName"));
							friend.setToken(itemJsonObject.getString("token"));
							friend.setUin(uinString);
							friend.setSex(itemJsonObject.getString("sex"));
							// get(...).toString() accepts a status sent either as a number or as a
							// string.
							friend.setStatus(itemJsonObject.get("status").toString());
							friends.add(friend);

							// The counters are never reset, so they hold totals across every page
							// loaded; refreshList hands the totals to the adapter.
							registeredCount++;
						}
					}
					hasData = true;
				}

				if (!dataJsonObject.isNull("unRegistry")) {
					JSONArray unregArray = dataJsonObject.getJSONArray("unRegistry");
					for (int i = 0; i < unregArray.length(); i++) {
						JSONObject itemJsonObject = unregArray.getJSONObject(i);
						UserInfo2 friend = new UserInfo2();
						friend.setTokenName(itemJsonObject.getString("tokenName"));
						friend.setToken(itemJsonObject.getString("token"));
						friend.setStatus("4");
						friends.add(friend);
						unregisteredCount++;
					}
					hasData = true;
				}

				if (!dataJsonObject.isNull("friends")) {
					JSONArray regArray = dataJsonObject.getJSONArray("friends");
					for (int i = 0; i < regArray.length(); i++) {
						JSONObject itemJsonObject = regArray.getJSONObject(i);
						UserInfo2 friend = new UserInfo2();
						friend.setNickName(itemJsonObject.getString("nickName"));
						friend.setTokenName(itemJsonObject.getString("tokenName"));
						friend.setToken(itemJsonObject.getString("token"));
						friend.setUin(itemJsonObject.getString("uin"));
						friend.setSex(itemJsonObject.getString("sex"));
						friend.setStatus("5");
						friends.add(friend);
						friendCount++;
					}
					hasData = true;
				}
				// Load-more stays enabled only while a response carries at least one of the three
				// sections.
				if(hasData) {
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}

				handler.sendEmptyMessage(0);

			} catch (Exception e) {
				e.printStackTrace();
				Logger2.error(TAG, "获取数据异常，停止获取");
				handler.sendEmptyMessage(0);
			}
		}

	}

	/**
	 * Holds the activity only through a WeakReference, so a queued message does not keep a
	 * finished activity alive. If the activity has already been collected, the message is dropped.
	 * msg.what is ignored.
	 */
	static class UiHandler extends Handler {
		WeakReference<FriendAddListActivity> activityRef;
		public UiHandler(FriendAddListActivity activity){
			activityRef = new WeakReference<FriendAddListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FriendAddListActivity activity = activityRef.get();
			Logger2.info(TAG,"handleMessage:" + Thread.currentThread().getName());
			if(activity == null) {
				Logger2.error(TAG, "activity == null");
				return;
			}
			activity.refreshList(msg);
		}
	}

	/**
	 * Intent extra that selects the mode. onCreate defaults to phone mode when the extra is
	 * absent.
	 */
	private static final String ADD_TYPE_KEY = "add_type";
	private static final int ADD_TYPE_BY_PHONE = 1;
	private static final int ADD_TYPE_BY_WEIBO = 2;
	private static final String TAG = "FriendAddListActivity";
	private Context context;
	private XListView listView;
	/**
	 * The list for the page currently being requested. On the first page it is also the adapter's
	 * backing list, through displayFriends.
	 */
	private ArrayList<UserInfo2> friends;
	/**
	 * Phone entries read from the system and SIM providers, used only to build the upload request.
	 */
	private ArrayList<UserInfo2> contacts;
	private FriendAddAdapter adapter;
	private String inviteContent;
	private int addType;

	private int registeredCount = 0;
	private int unregisteredCount = 0;
	private int friendCount = 0;
	private UiHandler handler;
	private AceService apiClient;
	/**
	 * The adapter's backing list. It is created on the first refresh and grows by one page each
	 * time.
	 */
	private ArrayList<UserInfo2> displayFriends;

	/**
	 * Zero-based page index. onLoadMore() increments it before each further request.
	 */
	private int page;

	private TextView titleView;
	private UserInfo userAccount;
	private FriendDao friendDao;

	private Platform platform;
	private String token;
	private String userId;

	/**
	 * The first call makes displayFriends the same list as friends. Later calls append the newest
	 * page. This only works because onLoadMore() replaces friends with a new list before each request;
	 * otherwise addAll would add the list to itself and duplicate every entry.
	 */
	private void refreshList(Message msg) {
		// Runs on every message, so the spinner is hidden after the first response whether or not
		// it succeeded.
		findViewById(R.id.pb_loading).setVisibility(View.GONE);
		if(adapter == null) {
			displayFriends = friends;
			adapter = new FriendAddAdapter(displayFriends, context, addType == ADD_TYPE_BY_PHONE);
			adapter.setOnItemClickListener(new FriendItemClickListener());
			adapter.setCounts(registeredCount, unregisteredCount, friendCount);
			listView.setAdapter(adapter);
		} else {
			// Only later pages have a load-more in progress, so the footer is stopped in this
			// branch alone.
			listView.stopLoadMore();
			displayFriends.addAll(friends);
			adapter.setCounts(registeredCount, unregisteredCount, friendCount);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_add_list);
		addType = getIntent().getIntExtra(ADD_TYPE_KEY, ADD_TYPE_BY_PHONE);
		initViews();
		apiClient = AceService.getInstance(this);
		handler = new UiHandler(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadFriends();
			}
		}).start();
	}

	/**
	 * Runs on the background thread. It resets friends, contacts and page to 0, and then starts
	 * exactly one chain that ends in a first loadPhonePage or loadWeiboPage call, unless it
	 * finishes the activity or a swallowed parse error stops it.
	 */
	private void loadFriends() {
		friends = new ArrayList<UserInfo2>();
		contacts = new ArrayList<UserInfo2>();
		page = 0;
		userAccount = ApiClient.getInstance(context).getUserInfo();
		friendDao = new FriendDao(context);
		if (addType == ADD_TYPE_BY_PHONE) {
			// Once contacts are known to be uploaded, reading and uploading are skipped and page 0
			// is fetched directly.
			if (userAccount.isContactsUploaded()) {
				loadPhonePage();
			} else {
				readSystemContacts();
				readSimContacts();
				checkContactsUploaded();
			}
		}else{
			if(userAccount.isWeiboBound()){
				loadWeiboPage();
			}else{
				// hasWeiboToken must run before authorizeWeibo, because it is what initializes
				// ShareSDK and assigns platform.
				if(hasWeiboToken()){
					loginWeibo();
				}else{
					authorizeWeibo();
				}
			}
		}
	}
	
	/**
	 * Error or cancel closes the screen. On completion the new token and user id are read back
	 * from the platform's store and used to log in.
	 */
	private void authorizeWeibo(){
		platform.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				finish();
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				token = platform.getDb().getToken();
				userId = platform.getDb().getUserId();
				loginWeibo();
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				finish();
			}
		});
		platform.authorize();
	}
	
	/**
	 * Initializes ShareSDK and, as side effects, assigns platform, token and userId. Returns true
	 * only when both token and userId are non-empty.
	 */
	private Boolean hasWeiboToken(){
		ShareSDK.initSDK(this);
		platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		token = platform.getDb().getToken();
		userId = platform.getDb().getUserId();
		if(TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)){
			return false;
		}
		return true;
	}
	
	/**
	 * Either outcome goes on to fetch the first Weibo page. The bound flag is set to whether the
	 * login succeeded and is persisted through friendDao.
	 */
	private void loginWeibo(){
		Logger2.info("weiboUinString:"+userId);
		apiClient.requestWeiboLogin(token,userId,new ResponseCallback() {
			
			@Override
			public void onFailure(int errorCode, String errorString) {
				loadWeiboPage();
				userAccount.setWeiboBound(false);
				friendDao.updateWeiboBound(userAccount.getUin(), userAccount.isWeiboBound());
			}
			
			@Override
			public void onSuccess(Object object) {
				loadWeiboPage();
				userAccount.setWeiboBound(true);
				friendDao.updateWeiboBound(userAccount.getUin(), userAccount.isWeiboBound());
			}
		});
	}

	/**
	 * Asks the server how many contacts it holds. Zero triggers an upload of the contacts just
	 * read; any other count loads page 0 directly. The result is recorded as the contacts-uploaded
	 * flag, and a request failure still falls through to loading page 0.
	 */
	public void checkContactsUploaded() {
		apiClient.requestContactCount(new ResponseCallback() {

			@Override
			public void onFailure(int errorCode, String errorString) {
				Logger2.error(TAG, "errorCode:" + errorCode + ",errorString:" + errorString);
				loadPhonePage();
			}

			@Override
			public void onSuccess(Object object) {

				try {
					JSONObject jsonObject = (JSONObject) object;
					// A missing "data" or "counts" field lands in the empty catch, and no page
					// request follows.
					int counts = jsonObject.getJSONObject("data").getInt("counts");
					if(counts == 0) {
						uploadContacts();
						userAccount.setContactsUploaded(false);
						friendDao.updateContactsUploaded(userAccount.getUin(), userAccount.isContactsUploaded());
					} else {
						loadPhonePage();
						userAccount.setContactsUploaded(true);
						friendDao.updateContactsUploaded(userAccount.getUin(), userAccount.isContactsUploaded());
					}
				} catch (Exception e) {
				}
			}

		});
	}

	/**
	 * With no contacts read, the user is told to grant contact access and the screen closes.
	 * Otherwise the body has the form {"contacts":[{"n":name,"m":phone},...]}. The first page is
	 * loaded whether or not the upload succeeds.
	 */
	private void uploadContacts() {
		
		if(contacts.size() == 0) {
			ToastUtil.show(context, "无法获取到您的联系人，请确认授权获取联系人！");
			FriendAddListActivity.this.finish();
			return;
		}
		JSONObject jsonRequest = new JSONObject();
		JSONArray jsonArray = new JSONArray();

		try {
			for (int i = 0; i < contacts.size(); i++) {
				JSONObject itemObject = new JSONObject();
				itemObject.put("n", contacts.get(i).getContactName());
				itemObject.put("m", contacts.get(i).getPhone());
				jsonArray.put(itemObject);
			}
			jsonRequest.put("contacts", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		apiClient.requestUploadContact(jsonRequest, new ResponseCallback() {

			@Override
			public void onFailure(int errorCode, String errorString) {
				Logger2.error(TAG, "requestUploadContact:errorCode:" + errorCode + ",errorString:" + errorString);
				loadPhonePage();
			}

			@Override
			public void onSuccess(Object object) {
				Logger2.info(TAG, "requestUploadContact:" + object);
				loadPhonePage();
			}

		});
	}

	/**
	 * Requests pages of 10 entries at the current page index. The results go through
	 * FriendListCallback.
	 */
	public void loadWeiboPage() {
		apiClient.requestWeiboFriends(page, 10, new FriendListCallback());
	}

	public void loadPhonePage() {
		apiClient.requestContactFriends(page, 10, new FriendListCallback());

	}

	/**
	 * Assigns context, which loadFriends and the callbacks rely on, so it must run before the
	 * loader thread starts.
	 */
	private void initViews() {
		context = this;
		inviteContent = getResources().getString(R.string.contact_invite_content);
		titleView = (TextView) findViewById(R.id.title);
		listView = (XListView) findViewById(R.id.lv_friends);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one from the list row before indexing displayFriends.
				openFriendDetail(displayFriends, position - 1);
			}
		});
		friends = new ArrayList<UserInfo2>();
		if (addType == ADD_TYPE_BY_PHONE) {
			titleView.setText(R.string.contact_add_by_phone);
		} else {
			titleView.setText(R.string.contact_add_by_weibo);
		}
	}

	/**
	 * Out-of-range positions are only logged. Entries without a uin, such as unregistered
	 * contacts, do nothing. Other entries are cached in FriendCache and opened in DetailActivity
	 * by uin.
	 */
	private void openFriendDetail(ArrayList<UserInfo2> mFriends, int position) {
		if(position >= mFriends.size()) {
			Logger2.error(TAG, "position:" + position + ",size:" + mFriends.size());
		} else {
			UserInfo2 friend = mFriends.get(position);
			if (friend != null && !TextUtils.isEmpty(friend.getUin())) {
				FriendCache.getInstance(context).saveFriend(friend);
				Intent intent = new Intent(context, DetailActivity.class);
				intent.putExtra("intent_uin_data", friend.getUin());
				startActivity(intent);
			}
		}
	}

	/**
	 * Reads the display_name column as the name and the data1 column as the number. Numbers that
	 * are empty, or that normalizePhone rejects, are skipped. A null cursor is ignored.
	 */
	private void collectContacts(Cursor phoneCursor) {
		collectContacts(phoneCursor, "display_name", "data1");
	}

	/**
	 * getColumnIndexOrThrow throws when the provider lacks the column, and the callers' catch
	 * absorbs it. The cursor is closed only when the loop completes. Each non-empty number that
	 * normalizePhone accepts becomes its own entry, so a contact with two numbers yields two
	 * entries.
	 */
	private void collectContacts(Cursor phoneCursor, String nameColumn, String numberColumn) {
		if (phoneCursor != null) {
			int nameIndex = phoneCursor.getColumnIndexOrThrow(nameColumn);
			int numberIndex = phoneCursor.getColumnIndexOrThrow(numberColumn);
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(numberIndex);
				String contactName = phoneCursor.getString(nameIndex);
				if (!TextUtils.isEmpty(phoneNumber)) {
					String verifyPhoneString = UserInfo2.normalizePhone(phoneNumber);
					if(verifyPhoneString != null) {
						contacts.add(new UserInfo2(contactName, verifyPhoneString));
					}
				}
			}
			phoneCursor.close();
		}
	}

	//查询系统库存储的号码
	private void readSystemContacts() {
		try {
			// 获得ContentResolver
			ContentResolver resolver = getContentResolver();
			// 获取手机联系人的URI
			Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { "contact_id", "display_name", "data1" }, null, null, null);
			collectContacts(phoneCursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//查询SIM卡中的号码
	private void readSimContacts() {
		try {
			// 获得ContentResolver
			ContentResolver resolver = getContentResolver();
			// 获取Sims卡联系人
			Uri uri = Uri.parse("content://icc/adn");

			Cursor phoneCursor = resolver.query(uri, null, null, null,
					null);

			collectContacts(phoneCursor, "name", "number");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart("FriendAddListActivity");
		Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd("FriendAddListActivity");
		Analytics.onPause(this);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public void onBack(View view) {
		onBackPressed();
	}
	
	@Override
	protected void onDestroy(){
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	// pull-to-refresh is disabled, nothing to do
	@Override
	public void onRefresh() {
	}

	// load the next page
	@Override
	public void onLoadMore() {
		page++;
		friends = new ArrayList<UserInfo2>();
		if(addType == ADD_TYPE_BY_PHONE) {
			loadPhonePage();
		} else {
			loadWeiboPage();
		}
	}
}
