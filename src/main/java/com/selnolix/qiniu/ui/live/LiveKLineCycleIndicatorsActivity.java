/*
 * Lets the user pick a K-line cycle and, for stocks, a price-adjustment mode from one list, then
 * returns the choices as the activity result. readIntent shifts the incoming indices into list
 * positions, TechnicalAdapter tracks the selection, and onBack or the back key shifts them back
 * before setResult. While liveInfo reports living, onResume records the technical_view area with
 * ScreenAudioRecord.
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
import com.selnolix.qiniu.adapter.common.TechnicalAdapter;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniulivesend.ScreenAudioRecord;

import java.util.HashMap;

public class LiveKLineCycleIndicatorsActivity extends FragmentActivity {
    private static final String logTag = LiveKLineCycleIndicatorsActivity.class.getSimpleName();
    private Context context;

    private ListView listView;

    private TechnicalAdapter adapter;

    private boolean isStock;

    private int adjustIndex;
    private int cycleIndex;

    private String[] adjustOptions = { "不复权", "前复权", "后复权" };
    private String[] cycleOptions = { "日K线", "周K线", "月K线" };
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
     * 读取上一页透传过来的参数
     */
    private void readIntent() {
        Intent intent = getIntent();
        isStock = intent.getBooleanExtra("intent_flag_is_stock", false);
        liveInfo = (LiveInfo) intent.getSerializableExtra("intent_flag_is_live");
        // Indices become list positions. For stocks, adjust index 0 becomes position 1 and cycle 2
        // becomes 2 + 3 + 2 = 7; positions 0 and 4 are skipped in onItemClick. For other items,
        // cycle 2 becomes 3.
        if (isStock) {
            adjustIndex = intent.getIntExtra("intent_flag_ex", 0);
            adjustIndex++;
            cycleIndex = intent.getIntExtra("intent_flag_cycle", 0);
            cycleIndex = cycleIndex + adjustOptions.length + 2;
        } else {
            adjustIndex = 0;
            cycleIndex = intent.getIntExtra("intent_flag_cycle", 0);
            cycleIndex += 1;
        }
        // Key 0 holds the adjust options for stocks only; key 1 always holds the cycles.
        indicatorMap = new HashMap<Integer, String[]>();
        if (isStock) {
            indicatorMap.put(0, adjustOptions);
        }
        indicatorMap.put(1, cycleOptions);
    }

    private void initViews() {
        TextView text = (TextView) findViewById(R.id.title);
        text.setText(R.string.cycle_index);

        listView = (ListView) findViewById(R.id.technical_list);
        adapter = new TechnicalAdapter(this, indicatorMap, isStock, adjustIndex,
                cycleIndex);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                if (isStock) {
                    // Position 0 and position adjustOptions.length + 1, which is 4, are not
                    // selectable for stocks. For other items only position 0 is excluded.
                    if (position != 0 && position != adjustOptions.length + 1) {
                        adapter.setSelectedPosition(position);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (position != 0) {
                        adapter.setSelectedPosition(position);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);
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
                    screenRecorder.startRecording(LiveKLineCycleIndicatorsActivity.this, ErrorUtil.STREAM_URL_PREFIX
                            + liveInfo.getStreamId(), liveInfo.getRecordConfig(), w, h, y);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPause(this);
        ForegroundTracker.getInstance().onContextPaused(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reverses readIntent's shift. For example, cycle position 7 returns 7 - 3 - 2 = 2, and ex
     * position 1 returns 0. For non-stocks only the cycle is returned, as position minus 1.
     */
    public void onBack(View view) {
        Intent intent = new Intent();
        if (isStock) {
            intent.putExtra("intent_flag_ex", adapter.getExPosition() - 1);
            intent.putExtra("intent_flag_cycle", adapter.getCyclePosition() - adjustOptions.length - 2);
        } else {
            intent.putExtra("intent_flag_cycle", adapter.getCyclePosition() - 1);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns the same result as onBack. false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            if (isStock) {
                intent.putExtra("intent_flag_ex", adapter.getExPosition() - 1);
                intent.putExtra("intent_flag_cycle", adapter.getCyclePosition() - adjustOptions.length - 2);
            } else {
                intent.putExtra("intent_flag_cycle", adapter.getCyclePosition() - 1);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
        return false;
    }

}
