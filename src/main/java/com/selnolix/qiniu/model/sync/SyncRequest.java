package com.selnolix.qiniu.model.sync;

import android.content.Context;

import com.selnolix.qiniu.bean.StrategyItem;
import com.selnolix.qiniu.chat.data.ChatMessage;
import com.selnolix.qiniu.chat.data.MessageDispatcher;
import com.selnolix.qiniu.chat.data.NotificationHelper;
import com.selnolix.qiniu.db.dao.FavoriteStore;
import com.selnolix.qiniu.db.personal.CombinationFollowDao;
import com.selnolix.qiniu.db.personal.FansTable;
import com.selnolix.qiniu.db.personal.FavoriteDao;
import com.selnolix.qiniu.db.personal.FavoriteStockDao;
import com.selnolix.qiniu.db.personal.PersonalMsgStore;
import com.selnolix.qiniu.db.personal.RecentContactTable;
import com.selnolix.qiniu.db.personal.im.ChatRoomDao;
import com.selnolix.qiniu.db.personal.im.ChatMessageDao;
import com.selnolix.qiniu.db.personal.im.FollowDao;
import com.selnolix.qiniu.db.strategy.StrategyCatalog;
import com.selnolix.qiniu.db.strategy.StrategyGroupDao;
import com.selnolix.qiniu.db.strategy.StrategyItemDao;
import com.selnolix.qiniu.model.StockInfo;
import com.selnolix.qiniu.model.UserInfo;
import com.selnolix.qiniu.model.topic.FavoriteItem;
import com.selnolix.qiniu.util.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 数据同步请求. The types are a mask of the data sets to fetch from the server; the value types name
 * the local changes to upload with it, which build() collects. RequestManager sends it and hands
 * the server's answer, one entry per fetched type, to apply().
 */
public class SyncRequest {
	private static final String TAG = SyncRequest.class.getSimpleName();
	/** 自选股: {"codes":[code, ...]}, newest first. */
	public static final int FAVORITE_STOCKS = 4096;

	private final Context context;
	private final int types;
	private final List<Integer> valueTypes = new ArrayList<Integer>();
	private JSONObject values = new JSONObject();

	public SyncRequest(Context context, int types) {
		this.context = context;
		this.types = types;
	}

	/**
	 * Adds a kind of local change to upload.
	 */
	public SyncRequest addType(int valueType) {
		valueTypes.add(valueType);
		return this;
	}

	/**
	 * Collects the local changes of each value type.
	 */
	public void build() {
		values = new JSONObject();
		for (int valueType : valueTypes) {
			try {
				values.put(String.valueOf(valueType), collect(valueType));
			} catch (JSONException e) {
				Logger2.error(TAG, "cannot build value " + valueType + ": " + e);
			}
		}
	}

	public int getTypes() {
		return types;
	}

	public JSONObject getValues() {
		return values;
	}

	/**
	 * Stores the fetched data sets, keyed by their type bit.
	 */
	public void apply(JSONObject answer) {
		if (answer == null) {
			return;
		}
		Iterator<String> keys = answer.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				store(Integer.parseInt(key), answer.get(key));
			} catch (Exception e) {
				Logger2.error(TAG, "cannot store type " + key + ": " + e);
			}
		}
	}

	private Object collect(int valueType) throws JSONException {
		switch (valueType) {
		case 25: // 我的策略体系: the strategy ids, in order
			JSONArray strategyIds = new JSONArray();
			StrategyItemDao system = new StrategyItemDao(context);
			for (StrategyItem item : system.getAll()) {
				strategyIds.put(item.getId());
			}
			system.close();
			return strategyIds;
		case 23: // 收藏的题材, top first
			JSONArray ids = new JSONArray();
			FavoriteDao topicDao = new FavoriteDao(context);
			for (FavoriteItem item : topicDao.queryAll()) {
				ids.put(item.getTopicId());
			}
			topicDao.close();
			return ids;
		case 24: // 题材收藏的修改时间
			FavoriteDao timeDao = new FavoriteDao(context);
			long changeTime = timeDao.getChangeTime();
			timeDao.close();
			return changeTime;
		case 17: // 基金关注的修改: [{"id","followed"}]
			CombinationFollowDao follows = new CombinationFollowDao(context);
			Object changes = follows.getChanges();
			follows.close();
			return changes;
		case FAVORITE_STOCKS:
			JSONArray codes = new JSONArray();
			FavoriteStockDao favorites = new FavoriteStockDao(context);
			for (StockInfo stock : favorites.getFavorites()) {
				codes.put(stock.getCode());
			}
			favorites.close();
			return new JSONObject().put("codes", codes);
		}
		return valueType;
	}

	private void store(int type, Object data) throws JSONException {
		switch (type) {
		case 32: // 股票库: {"stocks":[...]} as StockClient.loadStockBase answers it
			FavoriteStore stocks = new FavoriteStore(context);
			stocks.save(((JSONObject) data).getJSONArray("stocks"));
			stocks.close();
			break;
		case 2048: // 我的基金: {"combinations":[{"id","own","followed"}],"messages":[基金消息]}
			CombinationFollowDao follows = new CombinationFollowDao(context);
			// the answer does not take over follows changed here that are not uploaded yet
			if (values.has("17") || follows.getChanges().length() == 0) {
				follows.replaceAll(((JSONObject) data).getJSONArray("combinations"));
			}
			follows.close();
			PersonalMsgStore messages = new PersonalMsgStore(context);
			messages.save(((JSONObject) data).getJSONArray("messages"));
			messages.close();
			break;
		case 8192: // 关注和粉丝: {"follows":[user],"fans":[user]}, each user {"uin","nick_name",...}
			FollowDao followed = new FollowDao(context);
			followed.replaceAll(((JSONObject) data).getJSONArray("follows"));
			followed.close();
			new FansTable(context).replaceAll(((JSONObject) data).getJSONArray("fans"));
			break;
		case 1: // the user's own profile
			UserInfo.fromJson((JSONObject) data).save(context);
			break;
		case 64: // 讨论组: {"rooms":[the JSON of ChatRoom]}
			ChatRoomDao rooms = new ChatRoomDao(context);
			rooms.replaceAll(((JSONObject) data).getJSONArray("rooms"));
			rooms.close();
			break;
		case 128: // 策略目录: {"groups","strategies"}
			JSONObject catalogue = (JSONObject) data;
			StrategyGroupDao groups = new StrategyGroupDao(context);
			groups.replaceAll(catalogue.getJSONArray("groups"));
			groups.close();
			StrategyCatalog catalog = new StrategyCatalog(context);
			catalog.replaceAll(catalogue.getJSONArray("strategies"));
			catalog.close();
			break;
		case 256: // 新消息: {"messages":[the JSON of ChatMessage]}
			storeMessages(((JSONObject) data).getJSONArray("messages"));
			break;
		case 512: // 我的策略体系
			StrategyItemDao strategies = new StrategyItemDao(context);
			strategies.replaceAll((JSONArray) data);
			strategies.close();
			break;
		case 1024: // 题材收藏: {"ids","time"}
			JSONObject topics = (JSONObject) data;
			FavoriteDao topicFavorites = new FavoriteDao(context);
			topicFavorites.replaceAll(topics.getJSONArray("ids"), topics.getLong("time"));
			topicFavorites.close();
			break;
		case FAVORITE_STOCKS:
			// the answer is the list uploaded with this request, or the server's copy; neither takes over local
			// changes that are not uploaded yet (made since this upload, a later sync uploads them)
			FavoriteStockDao favorites = new FavoriteStockDao(context);
			Object uploaded = values.opt(String.valueOf(FAVORITE_STOCKS));
			if (uploaded != null ? uploaded.toString().equals(collect(FAVORITE_STOCKS).toString()) : !favorites.isChanged()) {
				List<String> codes = new ArrayList<String>();
				JSONArray array = ((JSONObject) data).getJSONArray("codes");
				for (int i = 0; i < array.length(); i++) {
					codes.add(array.getString(i));
				}
				favorites.replaceFavorites(codes);
				favorites.setChanged(false);
			}
			favorites.close();
			break;
		}
	}

	/**
	 * Keeps each message (not the system commands) in its chat's history and hands them all, grouped
	 * by chat type and id, to the MessageDispatcher. A private or room message from another user counts
	 * as unread in its chat and is notified.
	 */
	private void storeMessages(JSONArray messages) throws JSONException {
		Map<Long, List<ChatMessage>>[] groups = new Map[ChatMessage.ChatMsgType.count()];
		RecentContactTable recent = new RecentContactTable(context);
		for (int i = 0; i < messages.length(); i++) {
			ChatMessage message = ChatMessage.fromJson(messages.getJSONObject(i));
			int msgType = message.getMsgType();
			if (msgType <= 0 || msgType >= groups.length) {
				continue;
			}
			if (message.getDataType() != 1001) {
				ChatMessageDao history = new ChatMessageDao(context, msgType, message.getMsgTypeID());
				history.save(message);
				history.close();
				if (msgType != 4 && message.getDirect() == 1) {
					recent.save(message, 1);
					NotificationHelper.getInstance(context).showMessage(message);
				}
			}
			if (groups[msgType] == null) {
				groups[msgType] = new HashMap<Long, List<ChatMessage>>();
			}
			if (!groups[msgType].containsKey(message.getMsgTypeID())) {
				groups[msgType].put(message.getMsgTypeID(), new ArrayList<ChatMessage>());
			}
			groups[msgType].get(message.getMsgTypeID()).add(message);
		}
		recent.close();
		MessageDispatcher.getInstance().dispatchByType(groups);
	}

	@Override
	public String toString() {
		return "SyncRequest{types=" + types + ", values=" + values + "}";
	}
}
