/*
 * Do-not-disturb settings: a switch flips disturbState between 1 (on) and 0 (off) and shows or
 * hides four cyclic wheels for the start and end hour and minute. onCreate runs initViews to find
 * the views, setupWheels to fill the wheels and loadState to read the stored state from FriendDao
 * and set the switch. Leaving through the back key or onBack sends the state and the four wheel
 * positions to ApiClient2.updateDisturb, and only on success is the local user record updated, and
 * only when its state differs from the new one.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.dao.FriendDao;
import com.selnolix.qiniu.model.UserInfo;
import com.selnolix.qiniu.net.ApiClient2;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.view.TimeWheel.ArrayWheelAdapter;
import com.selnolix.qiniu.view.TimeWheel.WheelView;

import java.util.Date;

public class AvoidDisturbActivity extends Activity {
    
    private static final String TAG = AvoidDisturbActivity.class.getSimpleName();
    private Context context;
    private WheelView fromHourWheel;
    private WheelView fromMinutesWheel;
    private WheelView toHourWheel;
    private WheelView toMinutesWheel;
    /**
     * Number of rows each of the four wheels displays at once.
     */
    private final int visibleItems = 7;
    private ImageView switchButton;
    /**
     * Mirrors the switch: loaded from the stored user, flipped on each tap, and sent when the
     * screen is left.
     */
    private int disturbState;
    private ApiClient2 settingsManager;
    private FriendDao dbHelper;
    private UserInfo currentUser;
    private View timeSetLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_disturb);
        context = this;
        initViews();
        setupWheels();
        loadState();
    }

    /**
     * Also creates settingsManager and dbHelper, which saveSettings relies on, so it must run
     * before any save.
     */
    private void loadState() {
        settingsManager = ApiClient2.getInstance(context);
        dbHelper = new FriendDao(context);
        currentUser = dbHelper.queryUser(UserUtil.getUin(context));
        if (currentUser.getDisturbState() == 1) {
            disturbState = 1;
            switchButton.setImageResource(R.drawable.icon_set_state_on);
            timeSetLayout.setVisibility(View.VISIBLE);
        } else {
            disturbState = 0;
            switchButton.setImageResource(R.drawable.icon_set_state_off);
            timeSetLayout.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        ((TextView)this.findViewById(R.id.title)).setText(R.string.pe_no_disturb);
        fromHourWheel = (WheelView) this.findViewById(R.id.from_hour);
        fromMinutesWheel = (WheelView) this.findViewById(R.id.from_minutes);
        toHourWheel = (WheelView) this.findViewById(R.id.to_hour);
        toMinutesWheel = (WheelView) this.findViewById(R.id.to_minutes);
        timeSetLayout = this.findViewById(R.id.ly_time_set);

        switchButton = (ImageView) this.findViewById(R.id.btn_time_set);
        switchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (disturbState == 1) {
                    disturbState = 0;
                    switchButton.setImageResource(R.drawable.icon_set_state_off);
                    timeSetLayout.setVisibility(View.GONE);
                } else {
                    disturbState = 1;
                    switchButton.setImageResource(R.drawable.icon_set_state_on);
                    timeSetLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The wheels always start at the current time rather than any stored range: the current minute
     * and hour are used as item indices, so at 14:05 the hour wheels start at item 14 and the
     * minute wheels at item 5.
     */
    private void setupWheels() {
        String[] mins = getResources().getStringArray(R.array.clockadd_mins_array);
        String[] hour = getResources().getStringArray(R.array.clock_add_hour_array);

        fromMinutesWheel.setAdapter(new ArrayWheelAdapter<String>(mins));
        fromMinutesWheel.setVisibleItems(visibleItems);
        fromMinutesWheel.setCyclic(true);
        fromMinutesWheel.setCurrentItem(new Date().getMinutes());

        fromHourWheel.setAdapter(new ArrayWheelAdapter<String>(hour));
        fromHourWheel.setVisibleItems(visibleItems);
        fromHourWheel.setCyclic(true);
        fromHourWheel.setCurrentItem(new Date().getHours());

        toMinutesWheel.setAdapter(new ArrayWheelAdapter<String>(mins));
        toMinutesWheel.setVisibleItems(visibleItems);
        toMinutesWheel.setCyclic(true);
        toMinutesWheel.setCurrentItem(new Date().getMinutes());

        toHourWheel.setAdapter(new ArrayWheelAdapter<String>(hour));
        toHourWheel.setVisibleItems(visibleItems);
        toHourWheel.setCyclic(true);
        toHourWheel.setCurrentItem(new Date().getHours());
    }

    public void onBack(View view) {
        saveSettings();
        finish();
    }

    /**
     * The back key saves and finishes here instead of relying on the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveSettings();
            finish();
        }
        return false;
    }

    /**
     * Sends the state together with the four wheel indices; the wheel positions go out as item
     * indices, not as the strings they display. Failures are dropped, so the local record then
     * keeps its previous state.
     */
    private void saveSettings() {
        settingsManager.updateDisturb(32,
                disturbState, 
                fromHourWheel.getCurrentItem(),
                fromMinutesWheel.getCurrentItem(),
                toHourWheel.getCurrentItem(),
                toMinutesWheel.getCurrentItem(),
                new ResponseCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        // Only the on/off state is written locally, and only when it changed; the
                        // chosen times are not stored in the user record.
                        if (currentUser.getDisturbState() != disturbState) {
                            currentUser.setDisturbState(disturbState);
                            dbHelper.updateUser(currentUser);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        // Failures are ignored.
                    }
                });
    }

}
