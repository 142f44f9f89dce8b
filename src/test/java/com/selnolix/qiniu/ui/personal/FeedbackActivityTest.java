/*
 * Checks the feedback screen against the Backend rule's server. A long enough text, submitted from
 * the title bar's next button, closes the screen and later brings a thank-you toast. A
 * two-character text leaves the screen open and shows a minimum-length toast.
 */
package com.selnolix.qiniu.ui.personal;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback: sent to the stand-in from the settings' feedback screen; too short a text is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void feedbackIsSentAndThanked() throws Exception {
		backend.logIn("13800000001");
		FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
		((EditText) activity.findViewById(R.id.et_content)).setText("直播间的K线图希望能放大查看");
		activity.findViewById(R.id.tv_title_next).performClick();

		// The screen finishes right after the click, before the server answers; the thank-you
		// toast arrives asynchronously, hence the wait.
		assertTrue(activity.isFinishing());
		waitFor(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tooShortFeedbackIsRefused() throws Exception {
		backend.logIn("13800000001");
		FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
		((EditText) activity.findViewById(R.id.et_content)).setText("很好");
		activity.findViewById(R.id.tv_title_next).performClick();

		// The refusal and its toast happen synchronously within the click, so no wait is needed.
		assertFalse(activity.isFinishing());
		assertEquals("反馈内容至少10个字", ShadowToast.getTextOfLatestToast());
	}
}
