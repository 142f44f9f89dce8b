package com.selnolix.qiniu.ui.defeat;

import com.k.a.c;

public class NewestDefeatFragment extends DefeatListFragment {

	@Override
	protected int getType() {
		// Type 3 selects this list in requestDefeatList.
		return 3;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same tag is passed again in onPause.
		c.a("NewestFragment");
	}

    @Override
    public void onPause() {
        super.onPause();
        c.b("NewestFragment");
    }

}
