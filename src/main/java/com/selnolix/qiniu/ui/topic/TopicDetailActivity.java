/*
 * Hosts TopicDetailFragment under a title bar whose right button toggles the topic in FavoriteDao.
 * The button's label is recomputed from the DAO on create and after each toggle. The fragment is
 * added only on first creation, because after a recreation the fragment manager restores it.
 */
package com.selnolix.qiniu.ui.topic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.personal.FavoriteDao;

/**
 * 题材详情: the topic "intent_flag_topic_id" named "intent_flag_topic_name" over "intent_flag_topic_days" days,
 * which the user can add to or remove from the favourite topics; TopicDetailFragment, given the extras as its
 * arguments, lists the topic's stocks under its gain.
 */
public class TopicDetailActivity extends FragmentActivity {
	private String topicId;
	private TextView favoriteButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);
		topicId = getIntent().getStringExtra("intent_flag_topic_id");
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("intent_flag_topic_name"));
		favoriteButton = (TextView) findViewById(R.id.tv_title_next);
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavoriteDao dao = new FavoriteDao(TopicDetailActivity.this);
				// Membership in getTopicIds decides the toggle: a present id is deleted and an
				// absent one is added.
				if (dao.getTopicIds().contains(topicId)) {
					dao.delete(topicId);
				} else {
					dao.addTopic(topicId);
				}
				showFavorite();
			}
		});
		showFavorite();

		// Adding the fragment again after a restore would stack a second copy in
		// fragment_container.
		if (savedInstanceState == null) {
			Fragment fragment = new TopicDetailFragment();
			// The fragment receives the whole intent extras bundle, including the topic id, name
			// and days.
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "").commit();
		}
	}

	private void showFavorite() {
		// The DAO is read fresh each time, so the label matches the stored state after every
		// toggle.
		boolean favorite = new FavoriteDao(this).getTopicIds().contains(topicId);
		favoriteButton.setText(favorite ? R.string.discover_topic_favorite_remove : R.string.discover_topic_favorite_add);
	}

	public void onBack(View view) {
		finish();
	}
}
