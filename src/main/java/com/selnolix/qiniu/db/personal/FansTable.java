package com.selnolix.qiniu.db.personal;

import android.content.Context;
import android.database.DatabaseUtils;

/**
 * 粉丝表: the users who follow the logged-in user, in the fans table of {@link PersonalDataStore}.
 */
public class FansTable {
	private final PersonalDataStore store;

	public FansTable(Context context) {
		store = PersonalDataStore.getInstance(context);
	}

	/**
	 * @return how many fans the user has
	 */
	public int getCount() {
		return (int) DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "fans");
	}
}
