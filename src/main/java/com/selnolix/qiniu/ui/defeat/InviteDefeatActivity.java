/*
 * Runs a two-step picker for inviting friends to a contest or sharing it with them. Step 1 fetches
 * friends into a contact list. A tap flips a friend's selected flag and adjusts selectedCount, and
 * each edit of the search box starts a SearchTask that filters a snapshot on a worker thread and
 * swaps the list between the search and full adapters. Confirming collects the flagged friends
 * from allFriends and shows step 2 with one head view per friend plus a message box. Confirming
 * there sends the invite for the contest id from the "defeat_id" extra and closes on success. The
 * step field decides whether onBack closes the screen or returns to step 1.
 */
package com.selnolix.qiniu.ui.defeat;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.adapter.FriendInfoAdapter;
import com.selnolix.qiniu.net.DefeatClient;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.DensityUtil;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.view.HeadImageView;
import com.selnolix.qiniu.view.QContactListView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 比赛邀请
 */
public class InviteDefeatActivity extends Activity implements TextWatcher {
    /**
     * 1 while choosing friends and 2 while writing the message. onBack branches on it.
     */
    private int step;
    /**
     * Backing list of friendAdapter, filled once from the server response. Selection flags live on
     * these objects, and search results hold the same objects, so flags set while searching are
     * kept.
     */
    private ArrayList<UserInfo2> allFriends;
    /**
     * Backing list of searchAdapter. showResults refills it in place so the adapter keeps pointing
     * at the same list.
     */
    private ArrayList<UserInfo2> searchResults;
    /**
     * Null until confirmSelection builds it. showSendStep and sendInvite both rely on it.
     */
    private ArrayList<UserInfo2> selectedFriends;
    /**
     * Running total kept by toggleFriend. confirmSelection checks it instead of scanning the flags
     * to decide whether anything is chosen.
     */
    private int selectedCount;
    private FriendInfoAdapter friendAdapter;
    private FriendInfoAdapter searchAdapter;
    private Context context;
    private View selectView;
    private View sendView;
    private TextView titleView;
    private TextView nextView;
    private TextView inviteNumView;
    private TextView sendNumView;
    private QContactListView contactListView;
    private EditText searchEdit;
    private EditText inviteMsgEdit;
    private LinearLayout headLayout;
    private View loadingView;

    /**
     * Assigned in loadFriends. sendInvite uses it, which is only reachable after that.
     */
    private DefeatClient api;

    private String keyword;
    private SearchTask searchTask = null;
    /**
     * showResults holds this lock while it replaces searchResults and swaps adapters.
     */
    private Object lock = new Object();
    /**
     * Decides which list a tapped position indexes. It must match the adapter currently on the
     * list view, which showResults guarantees.
     */
    boolean inSearchMode = false;
    /**
     * Read from the "defeat_id" extra in loadFriends; it is 0 when the extra is absent.
     */
    private long defeatId;

    /**
     * 是否为分享
     */
    private boolean isShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_invite_defeat);
        context = this;
        // Defaults to true, so the success toast says share unless the caller passes false.
        isShare = getIntent().getBooleanExtra("isShare", true);
        // Views are bound first because loadFriends writes the count labels and attaches adapters.
        bindViews();
        loadFriends();
        showSelectStep();
    }

    private void bindViews() {
        selectView = findViewById(R.id.ly_invite_select);
        sendView = findViewById(R.id.ly_invite_send);
        titleView = (TextView) this.findViewById(R.id.title);
        nextView = (TextView) this.findViewById(R.id.tv_title_next);
        nextView.setVisibility(View.VISIBLE);
        contactListView = (QContactListView) this.findViewById(R.id.listview);
        contactListView.setFastScrollEnabled(true);
        // Hidden until a non-empty friend list arrives.
        contactListView.setVisibility(View.GONE);
        inviteNumView = (TextView) this.findViewById(R.id.tv_invite_num);
        sendNumView = (TextView) this.findViewById(R.id.tv_send_num);

        searchEdit = (EditText) this.findViewById(R.id.et_search_content);
        // The activity is its own TextWatcher, so every edit ends in afterTextChanged and a new
        // SearchTask.
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    inSearchMode = true;
                    // Enter reruns the filter at once. showResults then resets inSearchMode from
                    // whether the keyword is empty.
                    afterTextChanged(searchEdit.getEditableText());
                    result = true;
                }
                return result;
            }
        });

        inviteMsgEdit = (EditText) this.findViewById(R.id.et_invite_msg);
        loadingView = this.findViewById(R.id.pb_loading);
        // Shown until the friend request either succeeds or fails.
        loadingView.setVisibility(View.VISIBLE);
        headLayout = (LinearLayout) this.findViewById(R.id.layout_head);
    }

    /**
     * 显示选择好友步骤
     */
    private void showSelectStep() {
        step = 1;
        selectView.setVisibility(View.VISIBLE);
        sendView.setVisibility(View.GONE);
        titleView.setText(R.string.defeat_title_select);
        nextView.setText(R.string.defeat_title_next);
        // nextView is shared by both steps, so each step installs its own click listener.
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

    }

    /**
     * 显示发送内容步骤
     */
    private void showSendStep() {
        step = 2;
        sendView.setVisibility(View.VISIBLE);
        selectView.setVisibility(View.GONE);
        titleView.setText(R.string.defeat_title_send);
        nextView.setText(R.string.defeat_confirm);
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvite();
            }
        });
        // Each head is a 50dp square with 5dp margins on all sides. All heads share one params
        // object.
        int size = DensityUtil.dpToPx(context, 50.0F);
        int margin = DensityUtil.dpToPx(context, 5.0F);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size,
                size);
        params.setMargins(margin, margin, margin, margin);
        // Cleared first so that going back to step 1 and confirming again does not duplicate
        // heads.
        headLayout.removeAllViews();
        for (int i = 0; i < selectedFriends.size(); i++) {
            final HeadImageView head = new HeadImageView(context);
            head.setScaleType(ImageView.ScaleType.CENTER_CROP);
            head.setLayoutParams(params);
            UserInfo2 friend = selectedFriends.get(i);
            headLayout.addView(head);
        }
    }

    /**
     * 发送邀请
     */
    private void sendInvite() {
        String msg = inviteMsgEdit.getEditableText().toString();
        if (msg == null) {
            msg = "";
        }
        // Sends only the confirmed friends and the message. On failure a toast is shown and the
        // screen stays, so the user can confirm again.
        api.sendInvite(defeatId, selectedFriends, msg, new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String errorString) {
                ToastUtil.show(context, "系统繁忙，请稍后再试");
            }

            @Override
            public void onSuccess(Object object) {

                // The wording follows isShare. Either way the screen closes after success.
                if (isShare) {
                    ToastUtil.show(context, "分享成功");
                } else {
                    ToastUtil.show(context, "邀请成功");
                }
                InviteDefeatActivity.this.finish();
            }
        });

    }

    /**
     * 确定好友选择
     */
    private void confirmSelection() {
        if (selectedCount == 0) {
            ToastUtil.show(context, "请选择股友");
        } else {
            // Rebuilt from the flags on each confirm, in allFriends order, so changes made after
            // going back are picked up.
            selectedFriends = new ArrayList<UserInfo2>();
            for (UserInfo2 friend : allFriends) {
                if (friend.isSelected()) {
                    selectedFriends.add(friend);
                }
            }
            showSendStep();
        }
    }

    /**
     * 加载好友列表
     */
    private void loadFriends() {
        defeatId = getIntent().getLongExtra("defeat_id", 0);
        // Shows "已选中0好友" before any friend has been chosen.
        refreshSelectedCount();

        searchResults = new ArrayList<UserInfo2>();
        searchAdapter = new FriendInfoAdapter(context,
                R.layout.invite_list_item, searchResults);
        // Only the search adapter is put in search mode; friendAdapter keeps its default.
        searchAdapter.setSearchMode(true);
        allFriends = new ArrayList<UserInfo2>();
        friendAdapter = new FriendInfoAdapter(context, R.layout.invite_list_item,
                allFriends);
        // The list starts on the full adapter, matching inSearchMode being false.
        contactListView.setAdapter(friendAdapter);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Passes the raw position; toggleFriend picks the list according to inSearchMode.
                toggleFriend(position);
            }
        });

        api = DefeatClient.getInstance(this);
        api.requestFriends(new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String errorString) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object object) {
                Logger2.debug("InviteDefeatActivity", "object:" + object);
                loadingView.setVisibility(View.GONE);
                JSONObject jObject = (JSONObject) object;
                ArrayList<UserInfo2> list = UserInfo2.parseFriends(jObject);
                // A null or empty result only removes the spinner and leaves the list hidden.
                if (list != null && list.size() > 0) {
                    // Appends to the same list object friendAdapter holds, so notifyDataSetChanged
                    // is enough to show it.
                    allFriends.addAll(list);
                    friendAdapter.notifyDataSetChanged();
                    contactListView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // do filter
        keyword = searchEdit.getText().toString().trim().toUpperCase(Locale.getDefault());

        // A cancelled AsyncTask does not deliver onPostExecute. Only the newest task's results
        // reach the list, even while typing quickly.
        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            try {
                searchTask.cancel(true);
            } catch (Exception e) {
                Logger2.debug("InviteDefeatActivity", "Fail to cancel running search task");
            }
        }
        // An AsyncTask can run only once, so each keyword gets a new instance.
        searchTask = new SearchTask();
        searchTask.execute(keyword);
    }

    /**
     * 刷新已经选中好友数量
     */
    private void refreshSelectedCount() {
        // Both steps show the same count, so both labels are refreshed together.
        inviteNumView.setText("已选中" + selectedCount + "好友");
        sendNumView.setText("已选中" + selectedCount + "好友");
    }

    private void toggleFriend(int pos) {
        UserInfo2 friend;
        if (inSearchMode) {
            // pos comes from whichever adapter is shown. In search mode it indexes searchResults,
            // otherwise allFriends.
            friend = searchResults.get(pos);
        } else {
            friend = allFriends.get(pos);
        }
        Boolean check = !friend.isSelected();
        friend.setSelected(check);
        if (check) {
            // Tracks the flag flip. For example, selecting two friends and then unselecting one
            // leaves 1.
            selectedCount++;
        } else {
            selectedCount--;
        }
        refreshSelectedCount();
        if (inSearchMode) {
            searchAdapter.notifyDataSetChanged();
        } else {
            friendAdapter.notifyDataSetChanged();
        }

    }

    private class SearchTask extends AsyncTask<String, Void, String> {
        /**
         * Snapshot taken when the task is created in afterTextChanged on the UI thread. The worker
         * thread then never iterates allFriends while the network callback adds to it.
         */
        private final ArrayList<UserInfo2> source = new ArrayList<UserInfo2>(allFriends);
        private final ArrayList<UserInfo2> found = new ArrayList<UserInfo2>();
        /**
         * Carries the chosen mode from the worker thread to showResults.
         */
        private boolean searching;
        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread. It returns null because the results travel through found
            // and searching.
            return search(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, where the adapters and list view may be touched.
            showResults(result);
        }

        protected String search(String... params) {
            String keyword = params[0];
            // An empty keyword ends search mode and copies every friend; showResults puts the
            // result into searchResults on the UI thread.
            searching = keyword.length() > 0;
            // Keeps a friend if the keyword appears anywhere in the nickname or the index string.
            // For example, "AB" matches a nickname "XABY".
            if (keyword.length() > 0) {
                for (UserInfo2 item : source) {
                    String nameString = item.getNickName();
                    String indexString = item.getItemForIndex();
                    if (nameString.indexOf(keyword) > -1
                            || indexString.indexOf(keyword) > -1) {
                        found.add(item);
                    }
                }
            } else {
                // An empty keyword keeps every friend and, through searching, turns search mode
                // off.
                found.addAll(source);
            }

            return null;
        }

        protected void showResults(String result) {
            synchronized (lock) {
                // Refilled in place so searchAdapter's list reference stays valid.
                searchResults.clear();
                searchResults.addAll(found);
                inSearchMode = searching;
                if (inSearchMode) {
                    // Swapping adapters together with inSearchMode keeps tapped positions pointing
                    // into the right list.
                    contactListView.setInSearchMode(true);
                    contactListView.setAdapter(searchAdapter);
                    searchAdapter.notifyDataSetChanged();
                } else {
                    contactListView.setInSearchMode(false);
                    contactListView.setAdapter(friendAdapter);
                }
            }
        }
    }

    /**
     * 返回
     */
    public void onBack(View view) {
        // From step 2 this returns to the picker with the flags still set; from step 1 it closes.
        if (step == 1) {
            finish();
        } else {
            showSelectStep();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end events are paired with onPause under the same page name.
        com.stats.agent.Analytics.onPageStart("InviteDefeatActivity");
        com.stats.agent.Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPageEnd("InviteDefeatActivity");
        com.stats.agent.Analytics.onPause(this);
    }
}
