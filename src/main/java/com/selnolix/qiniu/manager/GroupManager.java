package com.selnolix.qiniu.manager;

import android.content.Context;

import com.selnolix.qiniu.db.personal.im.ChatRoomDao;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 群组: exitGroup {group_id} takes the user out of the group, which ChatRoomDao then forgets.
 */
public class GroupManager {
	private static GroupManager instance;
	private final Context context;

	private GroupManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized GroupManager getInstance(Context context) {
		if (instance == null) {
			instance = new GroupManager(context);
		}
		return instance;
	}

	public void exitGroup(final String groupId, final ResponseCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("group_id", groupId);
		RequestManager.getInstance(context).request("exitGroup", params, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				ChatRoomDao rooms = new ChatRoomDao(context);
				rooms.delete(groupId);
				rooms.close();
				callback.onSuccess(object);
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				callback.onFailure(errorCode, errorString);
			}
		});
	}
}
