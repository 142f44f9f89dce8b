/*
 * Creates a combination and opens the edit screen with its stored detail, checking the name field
 * shows the stored name. Finishing with the name cleared is refused with a toast. A new name and
 * description are then saved, the screen finishes with a success toast, and the detail reloaded
 * from the Backend carries both.
 */
package com.selnolix.qiniu.ui.combination;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.history.CombinationDetail;
import com.selnolix.qiniu.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Editing a combination's name and description, kept by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CombinationEditInfoTest {
	@Rule
	public Backend backend = new Backend();

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void nameAndDescriptionAreChanged() throws Exception {
		backend.logIn("13800000007");
		long id = CombinationSteps.create("稳健一号", "600519", 0.5f);
		Intent intent = new Intent(context, CombinationEditInfoActivity.class)
				.putExtra("combination_detail", CombinationSteps.detail(id));
		CombinationEditInfoActivity edit = Robolectric.buildActivity(CombinationEditInfoActivity.class, intent).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.et_combination_name);
		assertEquals("稳健一号", name.getText().toString());
		// Clearing the name must be refused before anything is saved.
		name.setText("");
		edit.findViewById(R.id.btn_finish).performClick();
		assertEquals("基金名字不可为空", ShadowToast.getTextOfLatestToast());

		name.setText("稳健二号");
		((EditText) edit.findViewById(R.id.et_combination_invest)).setText("只买行业龙头");
		edit.findViewById(R.id.btn_finish).performClick();
		// The activity finishes only after the save, so the toast and the stored detail are read
		// after waitFor.
		waitFor(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		CombinationDetail detail = CombinationSteps.detail(id);
		assertEquals("稳健二号", detail.getCombinationInfo().getName());
		assertEquals("只买行业龙头", detail.getInvestDescription());
	}
}
