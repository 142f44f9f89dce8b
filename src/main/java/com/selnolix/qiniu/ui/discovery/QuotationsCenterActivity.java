/*
 * Hosts a single QuotationsFragment in the shared fragment-container layout under the title 行情中心,
 * and forwards the launching intent's extras as the fragment's arguments.
 */
package com.selnolix.qiniu.ui.discovery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.ui.stock.QuotationsFragment;

public class QuotationsCenterActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("行情中心");

        // The fragment is added only when there is no saved state, because on recreation the
        // FragmentManager restores the existing one and a second add would duplicate it.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            Fragment fragment = new QuotationsFragment();
            fragment.setArguments(getIntent().getExtras());

            fragmentTransaction.add(R.id.fragment_container, fragment, "");
            fragmentTransaction.commit();
        }
    }

    public void onBack(View view) {
        finish();
    }

}
