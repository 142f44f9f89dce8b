/*
 * Starts the friends-zone activity under Robolectric and waits until its list has an adapter,
 * which must hold four posts. It then lays the list out so that its first row exists and checks
 * that this row's image grid holds two images. Clicking the second image must start
 * ImagePagerActivity, passing the first post's image URLs and the index 1.
 */
package com.selnolix.qiniu.ui.zone;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.FriendsZoneItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Friends zone: the posts with their image grids; an image opens the image pager at it.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsZoneActivityTest {

	@Test
	public void postsAreListedAndAnImageOpensThePager() throws Exception {
		FriendsZoneActivity activity = Robolectric.setupActivity(FriendsZoneActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.zone_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
		// The explicit measure and layout make the list build its row views, so getChildAt(0) is
		// the first post's row. The 4000 px height leaves room for all four rows.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		GridView grid = (GridView) list.getChildAt(0).findViewById(R.id.img_grid_view);
		assertEquals(2, grid.getAdapter().getCount());

		// This clicks position 1, the second image, with a null view. Because getIntExtra falls
		// back to 0, clicking position 0 could not tell a missing image_index extra from a correct
		// one.
		grid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
		assertArrayEquals(((FriendsZoneItem) list.getAdapter().getItem(0)).getImageUrls(), intent.getStringArrayExtra("image_urls"));
		assertEquals(1, intent.getIntExtra("image_index", 0));
	}
}
