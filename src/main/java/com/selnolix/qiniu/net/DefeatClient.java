package com.selnolix.qiniu.net;

import android.content.Context;

import static com.selnolix.qiniu.net.RequestManager.params;

import com.selnolix.qiniu.model.UserInfo2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 求败服务: the challenges (model.Defeat), their bets, and the friends a challenge is shown to. Calls and their
 * data: defeatList {type (1 by win rate, 2 by money, 3 newest: today's; 4 yesterday's), from, to} and myDefeats
 * {from, to}: {"defeats":[defeat]}; defeat {id}: defeat; defeatGamblers {id, page, size}: {"gamblers":[bet]};
 * stopDefeat {id}; shareDefeat {id, message}; contacts: the user's friends, {"friends":[UserInfo2 row]};
 * inviteDefeat {id, uins (joined by commas), message}. The callers of defeatParticipateNum ({"participateNum"}, the user's challenges in
 * play), defeatMoney ({"money"}, what he may still stake today), defeatSummary ({"winNum","LoseNum",
 * "profitAndLoss"}), createDefeat {code, money, declaration} (the new id), joinDefeat {id, code, declaration} and
 * betDefeat {id, side (1 fighter, 2 challenger), money, declaration} read the whole answer: they get {"data":data},
 * and a refusal's text is {"code","msg"}.
 */
public class DefeatClient {
	private static DefeatClient instance;
	private final RequestManager requestManager;

	private DefeatClient(Context context) {
		requestManager = RequestManager.getInstance(context);
	}

	public static synchronized DefeatClient getInstance(Context context) {
		if (instance == null) {
			instance = new DefeatClient(context);
		}
		return instance;
	}

	/**
	 * Hands the caller the whole answer, as the callers of these calls read it.
	 */
	private static class Whole implements ResponseCallback {
		private final ResponseCallback callback;

		Whole(ResponseCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onSuccess(Object object) {
			try {
				callback.onSuccess(new JSONObject().put("data", object));
			} catch (JSONException e) {
				callback.onFailure(-1, String.valueOf(e));
			}
		}

		@Override
		public void onFailure(int errorCode, String errorString) {
			Map<String, Object> error = new HashMap<String, Object>();
			error.put("code", errorCode);
			error.put("msg", errorString);
			callback.onFailure(errorCode, new JSONObject(error).toString());
		}
	}

	public void requestParticipateNum(ResponseCallback callback) {
		requestManager.request("defeatParticipateNum", params(), new Whole(callback));
	}

	public void requestAvailableMoney(ResponseCallback callback) {
		requestManager.request("defeatMoney", params(), new Whole(callback));
	}

	public void requestDefeatSummary(ResponseCallback callback) {
		requestManager.request("defeatSummary", params(), new Whole(callback));
	}

	public void createDefeat(String stockCode, String money, String declaration, ResponseCallback callback) {
		requestManager.request("createDefeat", params("code", stockCode, "money", money, "declaration", declaration),
				new Whole(callback));
	}

	public void joinDefeat(String stockCode, String declaration, long defeatId, ResponseCallback callback) {
		requestManager.request("joinDefeat", params("id", defeatId, "code", stockCode, "declaration", declaration),
				new Whole(callback));
	}

	/**
	 * @param bet true for the fighter's side
	 */
	public void placeBet(long defeatId, String declaration, String money, boolean bet, ResponseCallback callback) {
		requestManager.request("betDefeat", params("id", defeatId, "side", bet ? 1 : 2, "money", money,
				"declaration", declaration), new Whole(callback));
	}

	public void requestDefeat(long defeatId, ResponseCallback callback) {
		requestManager.request("defeat", params("id", defeatId), callback);
	}

	public void requestDefeatList(int type, int from, int to, ResponseCallback callback) {
		requestManager.request("defeatList", params("type", type, "from", from, "to", to), callback);
	}

	public void requestMyDefeats(int from, int size, ResponseCallback callback) {
		requestManager.request("myDefeats", params("from", from, "to", from + size), callback);
	}

	public void requestGamblers(long defeatId, int page, int size, ResponseCallback callback) {
		requestManager.request("defeatGamblers", params("id", defeatId, "page", page, "size", size), callback);
	}

	public void requestStop(long defeatId, ResponseCallback callback) {
		requestManager.request("stopDefeat", params("id", defeatId), callback);
	}

	public void requestShare(long defeatId, String message, ResponseCallback callback) {
		requestManager.request("shareDefeat", params("id", defeatId, "message", message), callback);
	}

	public void requestFriends(ResponseCallback callback) {
		requestManager.request("contacts", params(), callback);
	}

	public void sendInvite(long defeatId, ArrayList<UserInfo2> friends, String message, ResponseCallback callback) {
		StringBuilder uins = new StringBuilder();
		for (UserInfo2 friend : friends) {
			uins.append(uins.length() == 0 ? "" : ",").append(friend.getUin());
		}
		requestManager.request("inviteDefeat", params("id", defeatId, "uins", uins, "message", message), callback);
	}
}
