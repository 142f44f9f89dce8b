/*
 * Tests InviteActivity opened with the content extra and add_type 2. Both tests call onSendInvite
 * directly with a null view. With text, the test waits for the failure toast and a hidden spinner;
 * with the edit box cleared, it expects the empty-content toast at once.
 */
package com.selnolix.qiniu.ui.personal;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.selnolix.qiniu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Invite: the text is shared on Weibo through ShareSDK, which no platform answers here; an empty text is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

	private InviteActivity open(String content) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class)
				.putExtra(InviteActivity.EXTRA_CONTENT, content).putExtra("add_type", 2);
		return Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
	}

	@Test
	public void inviteIsSharedOnWeibo() throws Exception {
		InviteActivity activity = open("我在用疯牛直播炒股，一起来吧");
		// A null view is passed, which the handler accepts.
		activity.onSendInvite(null);
		waitFor(() -> "邀请失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// After the share fails, the spinner is hidden again.
		assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());
	}

	@Test
	public void emptyInviteIsRefused() {
		InviteActivity activity = open("邀请");
		((EditText) activity.findViewById(R.id.et_content)).setText("");
		activity.onSendInvite(null);
		assertEquals("邀请内容不能为空", ShadowToast.getTextOfLatestToast());
		// The text is refused before anything is sent, so the spinner does not stay visible.
		assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());
	}
}
