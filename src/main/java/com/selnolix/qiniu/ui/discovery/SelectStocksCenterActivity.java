/*
 * Hosts a single SelectStocksFragment in the shared fragment-container layout under the title
 * 选股中心, and hands it the launching intent's extras as its arguments.
 */
package com.selnolix.qiniu.ui.discovery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;

public class SelectStocksCenterActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("选股中心");

        // Skipped when state is being restored, since the FragmentManager brings back the existing
        // fragment and adding another would place two in the container.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            Fragment fragment = new SelectStocksFragment();
            fragment.setArguments(getIntent().getExtras());

            fragmentTransaction.add(R.id.fragment_container, fragment, "");
            fragmentTransaction.commit();
        }
    }

    public void onBack(View view) {
        finish();
    }

}
