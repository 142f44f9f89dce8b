package com.selnolix.qiniu.ui.defeat;

import com.k.a.c;

public class FundsDefeatFragment extends DefeatListFragment {

    @Override
    protected int getType() {
        // Type 2 selects this list in requestDefeatList.
        return 2;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same tag is passed again in onPause.
        c.a("FundsFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        c.b("FundsFragment");
    }

}
