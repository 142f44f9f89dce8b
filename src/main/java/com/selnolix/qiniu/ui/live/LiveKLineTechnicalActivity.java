/*
 * Lets the user pick one of three technical indicators from a list and returns the chosen index as
 * the activity result. readIntent shifts the passed index up by one because list position 0 is not
 * selectable, and the back key or onBack shifts it down again before setResult. While liveInfo
 * reports living, onResume records the technical_view area with ScreenAudioRecord.
 */
package com.selnolix.qiniu.ui.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.stats.agent.Analytics;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.common.TechnicalAdapter2;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniulivesend.ScreenAudioRecord;

import java.util.HashMap;

public class LiveKLineTechnicalActivity extends FragmentActivity {
    private static final String logTag = LiveKLineTechnicalActivity.class.getSimpleName();
    private Context context;

    private ListView listView;

    private TechnicalAdapter2 adapter;

    private int technicalIndex;

    private String[] technicalOptions = { "成交量", "KDJ", "MACD" };
    private HashMap<Integer, String[]> indicatorMap;

    private ScreenAudioRecord screenRecorder;

    private LiveInfo liveInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_kline_technical);

        context = this;

        readIntent();
        initViews();
    }

    /**
     *  读取上一页透传过来的参数
     */
    private void readIntent() {
        Intent intent = getIntent();
        technicalIndex = intent.getIntExtra("intent_flag_technical", 0);
        liveInfo = (LiveInfo) intent.getSerializableExtra("intent_flag_is_live");

        // Index to list position: for example, index 2 becomes position 3. A missing extra
        // defaults to 0 and becomes position 1.
        technicalIndex = technicalIndex + 1;
        indicatorMap = new HashMap<Integer, String[]>();
        // Holds a single group under key 0, so every option sits after the one row at position 0.
        indicatorMap.put(0, technicalOptions);
    }

    private void initViews() {
        TextView text = (TextView) findViewById(R.id.title);
        text.setText(R.string.technical_index);

        listView = (ListView) findViewById(R.id.technical_list);
        adapter = new TechnicalAdapter2(this, indicatorMap, technicalIndex);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Position 0 is ignored, so the selection always stays at 1 or above and the
                // returned index is never negative.
                if (position != 0) {
                    adapter.setTechnicalPosition(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(logTag);
        ForegroundTracker.getInstance().onContextResumed(this);

        // Records the whole technical_view, so the vertical offset is 0. Its size is read once it
        // is laid out, so the first resume does not read zeros.
        if (liveInfo.isLiving()) { // 屏幕录制
            findViewById(R.id.technical_view).post(new Runnable() {
                @Override
                public void run() {
                    screenRecorder = ScreenAudioRecord.getInstance(context);
                    int y = 0;
                    int w = findViewById(R.id.technical_view).getWidth();
                    int h = findViewById(R.id.technical_view).getHeight();
                    screenRecorder.startRecording(LiveKLineTechnicalActivity.this, ErrorUtil.STREAM_URL_PREFIX
                            + liveInfo.getStreamId(), liveInfo.getRecordConfig(), w, h, y);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(logTag);
        ForegroundTracker.getInstance().onContextPaused(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            // Position minus one restores the caller's index; for example, position 3 returns 2.
            // false is returned for every key.
            intent.putExtra("intent_flag_technical", adapter.getTechnicalPosition() - 1);
            setResult(RESULT_OK, intent);
            finish();
        }
        return false;
    }

    public void onBack(View view) {
        Intent intent = new Intent();
        intent.putExtra("intent_flag_technical", adapter.getTechnicalPosition() - 1);
        setResult(RESULT_OK, intent);
        finish();
    }
}
