/*
 * Part of the back-end stand-in (not the app): each user's favourite stocks (the sync call's data set 4096), who
 * holds a stock as a favourite, and the stock groups (股群) a user has joined.
 */
package qiniu.standin;

import static qiniu.standin.StandInServer.integer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StockApi {
	/** The sync data set of the favourite stocks: {"codes":[code, ...]}, newest first. */
	static final int FAVORITES = 4096;

	private final StandInServer server;
	private final Map<Integer, List<String>> favorites = new ConcurrentHashMap<>();
	private final Map<Integer, List<String>> groups = new ConcurrentHashMap<>();

	private StockApi(StandInServer server) {
		this.server = server;
	}

	public static void register(StandInServer server) {
		StockApi api = new StockApi(server);
		server.syncSet(FAVORITES, api::syncFavorites);
		server.route("userFavorites", p -> codes(api.favorites.get(integer(p, "userUin", 0))));
		server.route("favoriteUsers", api::favoriteUsers);
		server.route("stockGroups", p -> codes(api.groups.get(server.accounts.session(p))));
		server.route("joinGroup", p -> api.changeGroup(p, true));
		server.route("exitGroup", p -> api.changeGroup(p, false));
	}

	private static JSONObject codes(List<String> list) throws JSONException {
		return new JSONObject().put("codes", new JSONArray(list == null ? new ArrayList<String>() : list));
	}

	/** Values {"codes"} replace the user's favourites; the answer is the favourites kept. Guests keep none. */
	private Object syncFavorites(int uin, JSONObject values) throws JSONException {
		if (uin == 0) {
			return null;
		}
		JSONObject upload = values.optJSONObject(String.valueOf(FAVORITES));
		if (upload != null) {
			List<String> list = new CopyOnWriteArrayList<>();
			JSONArray array = upload.getJSONArray("codes");
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
			favorites.put(uin, list);
		}
		return codes(favorites.get(uin));
	}

	/** favoriteUsers {code}: the other users who hold the stock as a favourite: {"users":[{"uin"}]}. */
	private Object favoriteUsers(Map<String, String> params) throws JSONException {
		int caller = integer(params, "uin", 0);
		JSONArray users = new JSONArray();
		for (Map.Entry<Integer, List<String>> entry : favorites.entrySet()) {
			if (entry.getKey() != caller && entry.getValue().contains(params.get("code"))) {
				users.put(new JSONObject().put("uin", entry.getKey()));
			}
		}
		return new JSONObject().put("users", users);
	}

	/** joinGroup / exitGroup {stockId}: the caller's groups after the change. */
	private Object changeGroup(Map<String, String> params, boolean join) throws ApiError, JSONException {
		List<String> list = groups.computeIfAbsent(server.accounts.session(params), uin -> new CopyOnWriteArrayList<>());
		String stockId = params.getOrDefault("stockId", "");
		list.remove(stockId);
		if (join) {
			list.add(0, stockId);
		}
		return codes(list);
	}
}
