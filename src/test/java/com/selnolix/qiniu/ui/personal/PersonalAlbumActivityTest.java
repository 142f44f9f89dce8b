package com.selnolix.qiniu.ui.personal;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.dao.FriendDao;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.testing.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * My album: photos picked from files are uploaded (the newest becomes the avatar), and the one shown is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalAlbumActivityTest {
	@Rule
	public Backend backend = new Backend();

	private final Context context = RuntimeEnvironment.getApplication();
	private String uin;

	@Before
	public void logInWithProfile() throws Exception {
		uin = String.valueOf(backend.logIn("13800000001"));
		RequestManager.getInstance(context).send(new SyncRequest(context, 1), null);
		FriendDao users = new FriendDao(context);
		waitFor(() -> users.queryUser(uin) != null);
	}

	/** Picks a photo file in the album picker that the avatar dialog opens. */
	private void pickPhoto(PersonalAlbumActivity activity, String name, int colour) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		File photo = new File(context.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', (byte) colour});
		}
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	private String count(Activity activity) {
		return ((TextView) activity.findViewById(R.id.photo_count_text)).getText().toString();
	}

	@Test
	public void photosAreUploadedAndOneDeleted() throws Exception {
		PersonalAlbumActivity activity = Robolectric.setupActivity(PersonalAlbumActivity.class);
		waitFor(() -> count(activity).equals("0/0"));

		activity.findViewById(R.id.empty_view).performClick();
		pickPhoto(activity, "first.png", 1);
		waitFor(() -> count(activity).endsWith("/1"));
		String first = backend.server.images.head(uin);
		Gallery gallery = (Gallery) activity.findViewById(R.id.personal_gallery);
		// The add tile comes after the photos.
		gallery.performItemClick(null, 1, 1);
		pickPhoto(activity, "second.png", 2);
		waitFor(() -> count(activity).endsWith("/2"));
		assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());

		// A tap on the photo shown offers to delete it or make it the avatar.
		ViewPager pager = (ViewPager) activity.findViewById(R.id.personal_gallery_viewpager);
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		waitFor(() -> "图片已删除".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> count(activity).endsWith("/1"));
		// The newest photo, the avatar, was shown and deleted: the one left is the avatar now.
		assertEquals(first, backend.server.images.head(uin));
		// Leaving the screen stores the new avatar's key for the Me tab.
		activity.OnClick(null);
		waitFor(() -> first.equals(new FriendDao(context).queryUser(uin).getHeadUrl()));
	}
}
