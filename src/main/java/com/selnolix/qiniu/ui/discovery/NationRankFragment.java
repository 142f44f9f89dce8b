package com.selnolix.qiniu.ui.discovery;

public class NationRankFragment extends RankingBaseFragment{
	
	@Override
    public void onResume() {
        super.onResume();
        com.k.a.c.a("NationRankFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        com.k.a.c.b("NationRankFragment");
    }
    
    
    /**
     * Same value as the base default, so it shows the label shared by every type except 2 and 3.
     */
    @Override
	public int getRankType() {
		return 0;
	}
}
