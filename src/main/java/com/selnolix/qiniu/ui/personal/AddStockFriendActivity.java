/*
 * Screen for finding and inviting friends: a main panel offers adding contacts by phone or by
 * Weibo, inviting via QQ or WeChat through ShareSDK, and opening an aces list, while the search
 * box switches to a results panel. Phone and Weibo adding only proceed when UserPrefs reports the
 * account as bound; otherwise a bind dialog is shown. viewMode records which panel is visible, and
 * onBackPressed uses it to return from search to the main panel before finishing the activity.
 * Search goes through AceService, and the JSON "data" array is parsed into searchResults, the list
 * that backs searchAdapter. Each share or authorize call opens loadingDialog through showLoading
 * before talking to the platform.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.AceAdapter;
import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.net.AceService;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.ui.discovery.DetailActivity;
import com.selnolix.qiniu.ui.login.LoginActivity;
import com.selnolix.qiniu.util.FriendCache;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserPrefs;
import com.selnolix.qiniu.view.BindPhoneDialog;
import com.selnolix.qiniu.view.BindWeiboDialog;
import com.selnolix.qiniu.view.LoadingDialog;
import com.stats.agent.Analytics;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddStockFriendActivity extends Activity {

    /**
     * The activity itself, kept so anonymous listeners and helpers can pass a Context without
     * qualifying the outer class.
     */
    private Context context;
    
    private View layoutMain;
    private View layoutSearch;
    private static final String TAG = "AddStockFriendActivity";

    /**
     * 1 means the main panel is showing and 2 means the search panel is; only showMainLayout,
     * showSearchLayout and initView assign it.
     */
    private int viewMode;
    private View loadingView;
    private TextView titleView;
    private EditText etSearchContent;
    private ImageButton btnSearch;
    
    private ListView listSearch;
    /**
     * The same list instance is handed to searchAdapter, so showSearchResults clears and refills
     * it in place instead of replacing it; a new list would leave the adapter showing the old one.
     */
    private ArrayList<UserInfo2> searchResults;
    private AceAdapter searchAdapter;
    private UserPrefs loginState;
    private AceService friendManager;

    /**
     * Invitation text for both the QQ and WeChat shares, read once from resources in initView.
     */
    private String inviteContent;

    private View lyAddByPhone;
    private View lyAddByWeibo;
    private View lyInviteByWeixin;
    private View lyInviteByQq;
    /**
     * Replaced by every showLoading call, so the platform callbacks dismiss whichever dialog was
     * opened most recently.
     */
    private LoadingDialog loadingDialog;
    private Platform weiboPlatform;
    private View lyAces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addstockfriend);
        context = this;
        loginState = new UserPrefs(context);

        initView();

    }

    /**
     * Finds and wires every view; the screen starts on the main panel with viewMode 1 so the back
     * handling matches what is visible.
     */
    private void initView() {
        Logger2.info(TAG, "initView");
        inviteContent = getResources().getString(R.string.contact_invite_content);
        friendManager = AceService.getInstance(this);

        layoutMain = this.findViewById(R.id.layout_main);
        layoutMain.setVisibility(View.VISIBLE);
        layoutSearch = this.findViewById(R.id.layout_search);
        layoutSearch.setVisibility(View.GONE);
        viewMode = 1;

        loadingView = this.findViewById(R.id.pb_loading);
        titleView = (TextView) this.findViewById(R.id.title);
        titleView.setText(R.string.contact_title_add);

        etSearchContent = (EditText) this.findViewById(R.id.et_search_content);
        // Enter triggers a search only on ACTION_UP, but both the down and up events return true,
        // so one key press runs exactly one search and the field never receives the Enter key
        // itself.
        etSearchContent.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        search();
                    }
                    return true;
                }
                return false;
            }
        });
        btnSearch = (ImageButton) this.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search();
            }
        });

        lyAddByPhone = findViewById(R.id.ly_add_by_phone);
        lyAddByPhone.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Bound users go straight to FriendAddListActivity with add_type 1; unbound users
                // get a dialog that leads to LoginActivity in binding mode.
                if(loginState.isPhoneBound()) {
                    Intent intent = new Intent(AddStockFriendActivity.this, FriendAddListActivity.class);
                    intent.putExtra("add_type", 1);
                    AddStockFriendActivity.this.startActivity(intent);
                } else {
                    showPhoneBindDialog();
                }
            }
        });
        
        lyAddByWeibo = findViewById(R.id.ly_add_by_weibo);
        lyAddByWeibo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Same gate as the phone entry, but keyed on the Sina binding and leading to
                // add_type 2.
                if(loginState.isSinaBound()) {
                    openWeiboFriendList();
                } else {
                    showWeiboBindDialog();
                }
            }
        });

        lyInviteByQq = findViewById(R.id.ly_invite_by_qq);
        lyInviteByQq.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                shareToQq();
            }
        });
        lyInviteByWeixin = findViewById(R.id.ly_invite_by_weixin);
        lyInviteByWeixin.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                shareToWeixin();
            }
        });
        
        searchResults = new ArrayList<UserInfo2>();
        searchAdapter = new AceAdapter(searchResults, context, 0);
        listSearch = (ListView) this.findViewById(R.id.list_search);
        listSearch.setAdapter(searchAdapter);
        // The intent carries only the uin; the full UserInfo2 is stored in FriendCache just before
        // DetailActivity starts.
        listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // position indexes searchResults directly, which holds because the adapter was
                // built over this very list.
                UserInfo2 friend = searchResults.get(position);
                if (friend != null) {
                    FriendCache.getInstance(context).saveFriend(friend);
                    Intent intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("intent_uin_data", friend.getUin());
                    startActivity(intent);
                }
            }
        });

        lyAces = findViewById(R.id.ly_aces);
        lyAces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddStockFriendActivity.this, AcesListActivity.class);
                AddStockFriendActivity.this.startActivity(intent);
            }
        });
    }
    
    /**
     * add_type 2 selects the Weibo source in FriendAddListActivity, where the phone entry uses 1.
     */
    private void openWeiboFriendList() {
        Intent intent = new Intent(AddStockFriendActivity.this, FriendAddListActivity.class);
        intent.putExtra("add_type", 2);
        AddStockFriendActivity.this.startActivity(intent);
    }

    /**
     * The dialog is cancelled before authorization starts, so only the loading dialog remains on
     * screen during the Weibo login.
     */
    private void showWeiboBindDialog() {
        final BindWeiboDialog bindDialog = new BindWeiboDialog(context);
        bindDialog.setOnBindClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                bindDialog.cancel();
                authorizeWeibo();
            }
        });
        bindDialog.show();
    }

    /**
     * Shows the loading dialog, initializes ShareSDK, then authorizes against the SinaWeibo
     * platform; error and cancel dismiss the dialog, while completion is handed to
     * onWeiboAuthComplete.
     */
    private void authorizeWeibo() {
        showLoading();
        ShareSDK.initSDK(context);
        
        weiboPlatform = ShareSDK.getPlatform(context, SinaWeibo.NAME);
        weiboPlatform.setPlatformActionListener(new PlatformActionListener() {
            
            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                loadingDialog.dismiss();
            }
            
            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                onWeiboAuthComplete();
            }
            
            @Override
            public void onCancel(Platform arg0, int arg1) {
                loadingDialog.dismiss();
            }
        });
        weiboPlatform.authorize();
    }

    private void onWeiboAuthComplete() {
        // No action is taken after Weibo authorization.
    }

    /**
     * The bind button closes the dialog and opens LoginActivity with the extra binding=true, using
     * request code 0.
     */
    private void showPhoneBindDialog() {
        final BindPhoneDialog bindDialog = new BindPhoneDialog(context);
        bindDialog.setOnBindClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                bindDialog.cancel();
                Intent intent = new Intent(AddStockFriendActivity.this, LoginActivity.class);
                intent.putExtra("binding", true);
                AddStockFriendActivity.this.startActivityForResult(intent, 0);
            }
        });
        bindDialog.show();
    }

    /**
     * getApplicationInfo throws when the package is absent; the catch shows a toast and returns
     * before showLoading, so no loading dialog is opened for a missing app.
     */
    private void shareToQq() {
        // check if QQ is installed
        try {
            context.getPackageManager().getApplicationInfo("com.tencent.mobileqq", PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            ToastUtil.show(context, "您还没有安装QQ");
            return;
        }

        showLoading();
        ShareSDK.initSDK(context);
        Platform mQQPlatform = ShareSDK.getPlatform(context, QQ.NAME);
        // The invitation carries a title link and inviteContent; PlatformCallback closes the
        // loading dialog whatever the outcome.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitleUrl("http://www.stockapp.example");
        sp.setText(inviteContent);
        mQQPlatform.setPlatformActionListener(new PlatformCallback());
        mQQPlatform.share(sp);
    }

    /**
     * Same flow as shareToQq, checked against the WeChat package and sent to the Wechat platform
     * with an explicit share type.
     */
    private void shareToWeixin() {
        // check if weixin is installed
        try {
            context.getPackageManager().getApplicationInfo("com.tencent.mm", PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            ToastUtil.show(context, "您还没有安装微信");
            return;
        }

        showLoading();
        ShareSDK.initSDK(context);
        Platform mWechatPlatform = ShareSDK.getPlatform(context, Wechat.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(inviteContent);
        sp.setTitleUrl("http://www.stockapp.example");
        sp.setShareType(1);
        mWechatPlatform.setPlatformActionListener(new PlatformCallback());
        mWechatPlatform.share(sp);
    }

    /**
     * Creates a fresh dialog on each call and overwrites the field rather than reusing an earlier
     * one.
     */
    private void showLoading() {
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage("加载中...");
        loadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        Logger2.info(TAG, "onDestroy");
        // Stops the SDK started by the initSDK calls in the share and authorize methods.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    /**
     * Empty input is ignored; otherwise the keyboard is hidden, the search panel opens with its
     * spinner, and both callbacks hide the spinner again whether or not the query succeeded.
     */
    private void search() {
        String searchContentString = etSearchContent.getText().toString();
        if (!TextUtils.isEmpty(searchContentString)) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etSearchContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            showSearchLayout();
            friendManager.searchFriends(searchContentString, new ResponseCallback() {
                
                @Override
                public void onSuccess(Object object) {
                    loadingView.setVisibility(View.GONE);
                    showSearchResults(object);
                }
                
                @Override
                public void onFailure(int errorCode, String errorString) {
                    loadingView.setVisibility(View.GONE);
                    ToastUtil.show(context, "没有找到符合条件的股友");
                }
            });
        }
    }

    /**
     * Casts the response to a JSONObject, clears the old results and adds one UserInfo2 per
     * element of "data". A parse error ends the loop but keeps what was already added: if element
     * 2 of 4 fails, elements 0 and 1 remain. An empty result shows a toast, and
     * notifyDataSetChanged runs in every case so the list never shows stale rows.
     */
    private void showSearchResults(Object object) {
        JSONObject jsonObject = (JSONObject) object;
        searchResults.clear();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for(int i=0; i<jsonArray.length(); i++) {
                Logger2.info(TAG, jsonArray.getJSONObject(i) + "");
                UserInfo2 friend = new UserInfo2(jsonArray.getJSONObject(i));
                searchResults.add(friend);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.info(TAG, "size:" + searchResults.size());
        if (searchResults.size() == 0) {
            ToastUtil.show(context, "没有找到符合条件的股友", 1);
        }
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Returns to the main panel; searchResults is left untouched until the next search clears it.
     */
    private void showMainLayout() {
        viewMode = 1;
        layoutMain.setVisibility(View.VISIBLE);
        layoutSearch.setVisibility(View.GONE);
    }

    /**
     * Shows the spinner along with the list; the search callbacks are responsible for hiding it
     * again.
     */
    private void showSearchLayout() {
        viewMode = 2;
        layoutMain.setVisibility(View.GONE);
        layoutSearch.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        listSearch.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the analytics page under TAG, paired with onPageEnd in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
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
     * From the search panel, back only switches to the main panel; from the main panel it closes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        if (viewMode == 2) {
            showMainLayout();
        } else {
            this.finish();
        }
    }

    /**
     * Public with a single View parameter, the form Android requires for a layout onClick handler;
     * it reuses the hardware back behaviour.
     */
    public void onBack(View view) {
        onBackPressed();
    }

    /**
     * Shared listener for the QQ and WeChat shares; each of its three outcomes dismisses
     * loadingDialog, and errors also print their stack trace.
     */
    class PlatformCallback implements PlatformActionListener {
        
        @Override
        public void onCancel(Platform arg0, int arg1) {
            loadingDialog.dismiss();
            Logger2.info("onLeftCancel:" + arg0 + "," + arg1);
        }
        
        @Override
        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            loadingDialog.dismiss();
            Logger2.info("onComplete");
        }
        
        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            loadingDialog.dismiss();
            Logger2.info("onError:" + arg1);
            arg2.printStackTrace();
        }
        
    }
}
