/*
 * Hosts AnchorLeaderboardFragment in a generic container layout, setting a fixed title and passing
 * the activity's intent extras to the fragment as its arguments.
 */
package com.selnolix.qiniu.ui.discovery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;

/**
 * 主播排行榜Activity
 * 
 */
public class AnchorLeaderboardActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);

		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText("主播排行榜");
		

		// After recreation the fragment manager restores the fragment itself, so adding it again
		// would show two copies.
		if (savedInstanceState == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			Fragment fragment = new AnchorLeaderboardFragment();
			fragment.setArguments(getIntent().getExtras());

			// 将fragment加到layout中
			fragmentTransaction.add(R.id.fragment_container, fragment,"");
			fragmentTransaction.commit();
		}
	}
	
	
	/** 返回*/
	public void onBack(View v) {
		this.finish();
	}
}
