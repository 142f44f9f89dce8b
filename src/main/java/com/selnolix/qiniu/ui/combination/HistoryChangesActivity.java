/*
 * Hosts a single ChangeListFragment that lists position changes, passing this activity's intent
 * extras to it as arguments.
 */
package com.selnolix.qiniu.ui.combination;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;

public class HistoryChangesActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("调仓记录");
		
		// On recreation the fragment manager restores the fragment already added, so adding it
		// again would stack a second copy.
		if (savedInstanceState == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			Fragment changesFragment = new ChangeListFragment();
			changesFragment.setArguments(getIntent().getExtras());
			fragmentTransaction.add(R.id.fragment_container, changesFragment, "");
			fragmentTransaction.commit();
		}
	}

	public void onBack(View view) {
		finish();
	}

}
