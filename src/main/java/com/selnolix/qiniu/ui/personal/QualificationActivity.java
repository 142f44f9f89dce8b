/*
 * Shows the qualification page: it reuses the follow layout with a different title, closes on
 * onBack, and reports page timing and resume/pause events to analytics.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;

/**
 * 资质页面
 */
public class QualificationActivity extends Activity {

    private static final String TAG = QualificationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the title distinguishes this page from the one that owns this layout.
        setContentView(R.layout.activity_follow);
        initTitle();
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.pe_info_qualification);
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing uses TAG as the page name, and onPageEnd in onPause closes it.
        com.stats.agent.Analytics.onPageStart(TAG);
        com.stats.agent.Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPageEnd(TAG);
        com.stats.agent.Analytics.onPause(this);
    }
}
