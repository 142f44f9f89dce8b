/*
 * Lists zone posts in a plain ListView, showing the layout's empty view while the list has nothing
 * to show. onCreate sets the content and title, then starts ZoneLoadTask. The task builds four
 * fixed FriendsZoneItem objects in buildItems on a background thread, and showItems attaches them
 * on the main thread in onPostExecute. No network or storage is read, and every item's avatar
 * comes from UserUtil.getAvatar.
 */
package com.selnolix.qiniu.ui.zone;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.FriendsZoneItem;
import com.selnolix.qiniu.adapter.FriendsZoneAdapter;
import com.selnolix.qiniu.util.UserUtil;

import java.util.ArrayList;

public class FriendsZoneActivity extends Activity {
    private ListView listView;

    private FriendsZoneAdapter adapter;

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_zone);
        initViews();
        new ZoneLoadTask().execute();
    }
    
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.stock_friends_zone));
        listView = (ListView) findViewById(R.id.zone_list);
        listView.setEmptyView(findViewById(R.id.zone_list_empty));
    }
    
    /**
     * Public, with a single View parameter: the form Android requires for a handler named in a
     * layout's onClick attribute.
     */
    public void onBack(View view) {
        finish();
    }
    
    /**
     * buildItems runs from doInBackground, off the main thread, so it must not touch views.
     * showItems runs in onPostExecute on the main thread, where setting the adapter is allowed.
     */
    class ZoneLoadTask extends AsyncTask<Void, Void, ArrayList<FriendsZoneItem>> {

        @Override
        protected ArrayList<FriendsZoneItem> doInBackground(Void... params) {
            return buildItems(params);
        }
        
        protected void onPostExecute(ArrayList<FriendsZoneItem> result) {
            showItems(result);
        }
        
        /**
         * Only the first item carries image URLs and the current time. The other three have text
         * only and share the same fixed time value.
         */
        protected ArrayList<FriendsZoneItem> buildItems(Void... params) {
            ArrayList<FriendsZoneItem> itemArray = new ArrayList<FriendsZoneItem>();
            FriendsZoneItem item1 = new FriendsZoneItem();
            item1.setUserName("TestUser");
            item1.setAvatar(UserUtil.getAvatar(FriendsZoneActivity.this));
            item1.setContent("测试股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论\n" +
                  "股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论股票长篇大论");
            String[] urls = new String[2];
            urls[0] = "http://g.hiphotos.bdimg.com/album/s%3D680%3Bq%3D90/sign=ccd33b46d53f8794d7ff4b26e2207fc9/0d338744ebf81a4c0f993437d62a6059242da6a1.jpg";
            urls[1] = "http://c.hiphotos.bdimg.com/album/s%3D900%3Bq%3D90/sign=b8658f17f3d3572c62e290dcba28121a/5fdf8db1cb134954bb97309a574e9258d0094a47.jpg";
            item1.setImageUrls(urls);
            item1.setTime(System.currentTimeMillis());
            itemArray.add(item1);
            
            FriendsZoneItem item2 = new FriendsZoneItem();
            item2.setUserName("TestUser");
            item2.setAvatar(UserUtil.getAvatar(FriendsZoneActivity.this));
            item2.setContent("测试分享分时图");
            item2.setTime(43543543L);
            itemArray.add(item2);
            
            FriendsZoneItem item3 = new FriendsZoneItem();
            item3.setUserName("TestUser");
            item3.setAvatar(UserUtil.getAvatar(FriendsZoneActivity.this));
            item3.setContent("测试分享求败");
            item3.setTime(43543543L);
            itemArray.add(item3);
            
            FriendsZoneItem item4 = new FriendsZoneItem();
            item4.setUserName("TestUser");
            item4.setAvatar(UserUtil.getAvatar(FriendsZoneActivity.this));
            item4.setContent("测试分享股票信息");
            item4.setTime(43543543L);
            itemArray.add(item4);
            
            
            return itemArray;
        }
        
        /**
         * A new adapter replaces any earlier one each time the task finishes.
         */
        protected void showItems(ArrayList<FriendsZoneItem> itemArray) {
            adapter = new FriendsZoneAdapter(FriendsZoneActivity.this, itemArray);
            listView.setAdapter(adapter);
        }
    }

}
