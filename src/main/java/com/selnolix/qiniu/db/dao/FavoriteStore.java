/*
 * Keeps a local SQLite copy of the stock base: a stock table keyed by code and type, and a
 * stock_topic table that lists each code's topics. load only sends the sync request for data set
 * 32, with no callback. save replaces both tables at once from a JSON array, and the lookups read
 * single values or topic lists back by code. Name and industry lookups only see rows of type 0,
 * while topic lookups match the code alone.
 */
package com.selnolix.qiniu.db.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnolix.qiniu.model.industry.IndustryItem;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.model.topic.TopicItem;
import com.selnolix.qiniu.net.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 股票基础库: every stock's name, industry and topics, loaded from the back end by {@link #load(Activity)}.
 */
public class FavoriteStore extends SQLiteOpenHelper {

	public FavoriteStore(Context context) {
		super(context, "stock_base.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Code and type together form the key, so a code can be stored once per type; if save
		// meets a repeated pair, that insert fails and the first row stays.
		db.execSQL("CREATE TABLE stock (code TEXT, name TEXT, type INTEGER, industry TEXT, PRIMARY KEY (code, type))");
		db.execSQL("CREATE TABLE stock_topic (code TEXT, topic_id TEXT, topic_name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Replaces the stored stocks with the back end's list, the sync's data set 32.
	 */
	public static void load(Activity activity) {
		RequestManager.getInstance(activity).send(new SyncRequest(activity, 32), null);
	}

	public void save(JSONArray stocks) {
		SQLiteDatabase db = getWritableDatabase();
		// Both deletes and all inserts share one transaction, so if any step throws,
		// endTransaction rolls back and the old rows stay; a null or empty array leaves both
		// tables empty.
		db.beginTransaction();
		try {
			db.delete("stock", null, null);
			db.delete("stock_topic", null, null);
			for (int i = 0; stocks != null && i < stocks.length(); i++) {
				JSONObject stock = stocks.optJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("code", stock.optString("code"));
				values.put("name", stock.optString("name"));
				values.put("type", stock.optInt("type"));
				values.put("industry", stock.optString("industry"));
				db.insert("stock", null, values);
				JSONArray topics = stock.optJSONArray("topics");
				for (int j = 0; topics != null && j < topics.length(); j++) {
					ContentValues topic = new ContentValues();
					topic.put("code", stock.optString("code"));
					topic.put("topic_id", topics.optJSONObject(j).optString("id"));
					topic.put("topic_name", topics.optJSONObject(j).optString("name"));
					db.insert("stock_topic", null, topic);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * @return null for a stock not stored
	 */
	public String getStockName(String code) {
		return queryString("SELECT name FROM stock WHERE code = ? AND type = 0", code);
	}

	/**
	 * @return null for a stock not stored or without industry
	 */
	public IndustryItem getIndustryByStock(String code) {
		String industry = queryString("SELECT industry FROM stock WHERE code = ? AND type = 0", code);
		// optString stores an empty string for a stock sent without an industry, so empty counts
		// as none here.
		return industry == null || industry.isEmpty() ? null : new IndustryItem(industry);
	}

	public List<TopicItem> getTopicsByStock(String code) {
		List<TopicItem> topics = new ArrayList<TopicItem>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT topic_id, topic_name FROM stock_topic WHERE code = ?", new String[]{code});
		try {
			while (cursor.moveToNext()) {
				topics.add(new TopicItem(cursor.getString(0), cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}
		return topics;
	}

	private String queryString(String sql, String code) {
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{code});
		try {
			// Only the first matching row is read, and no row gives null.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
