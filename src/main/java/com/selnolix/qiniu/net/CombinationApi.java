package com.selnolix.qiniu.net;

import android.content.Context;

import static com.selnolix.qiniu.net.RequestManager.params;

import org.json.JSONObject;


/**
 * 基金服务. Calls and the data they answer:
 * <ul>
 * <li>combinations {ids (each followed by a comma)} and followList {type (0 the most followed, 2 the highest
 * gain), lastId (the last one the caller has, 0 for the first page), count}: {"combinations":[CombinationInfo]}</li>
 * <li>combinationDetail {id}: the JSON of CombinationDetail</li>
 * <li>createCombination {data (CombinationDetail.getCreateData)}: {"id"}; the caller becomes its manager</li>
 * <li>adjustCombination {data: {"Id","RePosItems":[{"StockCode","Cash" (the money to hold in it),"CurPrice"}]}}: the
 * stocks left out are sold; answers the new detail</li>
 * <li>updateCombination {id, name, description}</li>
 * </ul>
 * The uin the calls take is the session's, which every request carries.
 */
public class CombinationApi {
	private static CombinationApi instance;
	private final RequestManager requestManager;

	private CombinationApi(Context context) {
		requestManager = RequestManager.getInstance(context);
	}

	public static synchronized CombinationApi getInstance(Context context) {
		if (instance == null) {
			instance = new CombinationApi(context);
		}
		return instance;
	}

	public void requestCombinations(String ids, ResponseCallback callback) {
		requestManager.request("combinations", params("ids", ids), callback);
	}

	public void loadFollowList(int type, long lastId, int count, ResponseCallback callback) {
		requestManager.request("followList", params("type", type, "lastId", lastId, "count", count), callback);
	}

	public void requestDetail(long id, ResponseCallback callback) {
		requestManager.request("combinationDetail", params("id", id), callback);
	}

	public void createCombination(String uin, JSONObject data, ResponseCallback callback) {
		requestManager.request("createCombination", params("data", data), callback);
	}

	public void adjustCombination(String uin, JSONObject data, ResponseCallback callback) {
		requestManager.request("adjustCombination", params("data", data), callback);
	}

	public void updateCombination(String uin, long id, String name, String description, ResponseCallback callback) {
		requestManager.request("updateCombination", params("id", id, "name", name, "description", description), callback);
	}
}
