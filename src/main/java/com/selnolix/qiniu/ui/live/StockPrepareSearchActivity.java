/*
 * Stock search screen for a live room, built on BaseStockPrepareSearchActivity. Its add button
 * stores the chosen stock in the local prepare-stock table and then calls addFavorite. onCreate
 * also sends a sync request and reads the LiveInfo extra. While the room is live, each onResume
 * starts screen and audio recording to the room's stream once the search view has been laid out.
 */
package com.selnolix.qiniu.ui.live;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.common.PrepareSearchStockAdapter;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.model.SearchStockInfo;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.db.dao.PrepareStockDao;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniulivesend.ScreenAudioRecord;
import com.stats.agent.Analytics;

public class StockPrepareSearchActivity extends BaseStockPrepareSearchActivity {

	private Context context;
	private ScreenAudioRecord audioRecorder;
	private LiveInfo liveInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the listener is already in place while the base onCreate
		// runs.
		setDataReadyListener(new OnDataReadyListener() {
			@Override
			public void onDataReady() {
				setStockAddListener(new FavoriteRemoveListener());
				setAdapterType(2);
			}
		});
		super.onCreate(savedInstanceState);
		SyncRequest stockFolderRequest = new SyncRequest(this, 32);
		RequestManager.getInstance(this).send(stockFolderRequest, null);
		
		context = this;
		liveInfo = (LiveInfo) getIntent().getSerializableExtra("intent_flag_is_live");
	}

	@Override
	protected void initViews() {
		super.initViews();
		setHeaderTitle(getResources().getString(R.string.actionbar_add)); 
	}

	private class FavoriteRemoveListener implements PrepareSearchStockAdapter.OnAddClickListener {
		@Override
		public void onAddClick(int position) {
			PrepareStockDao dao = new PrepareStockDao(getApplicationContext());
			SearchStockInfo stock = (SearchStockInfo) stockAdapter.getItem(position);
			// A null item at that position is ignored, so nothing is stored or added.
			if (stock != null) {
				dao.add(stock.getCode(), stock.getName());	
				addFavorite(position);
			}
		}
	}


	@Override
	public void onBack(View view) {
		super.onBack(view);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
		ForegroundTracker.getInstance().onContextResumed(this);
		// liveInfo comes from the intent extra and must be present here, because isLiving is
		// called on it directly.
		if(liveInfo.isLiving()) {
			// Posting to the search view delays the start until after layout, when its width and
			// height are known; the stream URL is STREAM_URL_PREFIX followed by the room's stream
			// id.
			findViewById(R.id.search_view).post(new Runnable() {
				@Override
				public void run() {
					audioRecorder = ScreenAudioRecord.getInstance(context); 
					int width = 0;
					int height = 0;
					// Capture size is the search view's width and height once it is laid out.
					width=findViewById(R.id.search_view).getWidth();
					height=findViewById(R.id.search_view).getHeight();
					audioRecorder.startRecording(StockPrepareSearchActivity.this,ErrorUtil.STREAM_URL_PREFIX+liveInfo.getStreamId(),liveInfo.getRecordConfig(),width,height,0);
				}
			});
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
		ForegroundTracker.getInstance().onContextPaused(this);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
