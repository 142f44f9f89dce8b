package com.selnolix.qiniu.ui.defeat;

import com.k.a.c;

public class WinRateDefeatFragment extends DefeatListFragment {

    @Override
    protected int getType() {
        // Type 1 selects this list in requestDefeatList.
        return 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same tag is passed again in onPause.
        c.a("WinRateFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        c.b("WinRateFragment");
    }

}
