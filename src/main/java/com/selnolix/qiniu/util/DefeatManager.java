package com.selnolix.qiniu.util;

import android.content.Context;

import com.selnolix.qiniu.model.Defeat;

import java.util.HashMap;

/**
 * 求败缓存: the challenges the screens hand one another by id, kept in memory.
 */
public class DefeatManager {
	private static DefeatManager instance;

	private final HashMap<Long, Defeat> defeats = new HashMap<Long, Defeat>();

	public static synchronized DefeatManager getInstance(Context context) {
		if (instance == null) {
			instance = new DefeatManager();
		}
		return instance;
	}

	/**
	 * @return null when no challenge with the id was kept
	 */
	public synchronized Defeat getDefeat(long id) {
		return defeats.get(id);
	}

	public synchronized void saveDefeat(Defeat defeat) {
		defeats.put(defeat.getId(), defeat);
	}
}
