/*
 * Holds the data of a combination's detail screen and the working copy of its positions during an
 * adjustment. parseJson fills everything from the back end's object but leaves industries
 * untouched, so refreshData must run before the industries are read; it looks up each stock's
 * industry in the stock base and groups the positions. addStocks and removeMarked edit the
 * position list and regroup it, and getCreateData turns the name, target and positive weights into
 * a creation request. The industry groups hold the same StockPosition objects as stockPositions,
 * so a weight set through one is seen through the other.
 */
package com.selnolix.qiniu.model.history;

import android.content.Context;

import com.selnolix.qiniu.db.dao.FavoriteStore;
import com.selnolix.qiniu.db.personal.CombinationFollowDao;
import com.selnolix.qiniu.model.industry.IndustryItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 基金详情: a combination with its positions (grouped by industry), cash, history of changes (newest first) and
 * daily gains (oldest first). In the back end's JSON: {"info" (CombinationInfo),"description","cash","total" (cash and
 * the positions' value),"positions":[StockPosition],"changes":[ChangeGroup],"gains":[{"time","gain"}]}.
 */
public class CombinationDetail implements Serializable {
	private CombinationInfo combinationInfo;
	private String investDescription = "";
	private ArrayList<StockPosition> stockPositions = new ArrayList<StockPosition>();
	private ArrayList<CombinationIndustry> industries = new ArrayList<CombinationIndustry>();
	/**
	 * Null until parseJson runs on a non-null object, unlike the position and industry lists.
	 */
	private ArrayList<ChangeGroup> changeHistory;
	private ArrayList<GainRecord> gainRecords;
	private ArrayList<Float> hs300Gains;
	/** The share of the total value not in stocks. */
	private float cashPercent = 1;
	private double totalCash;

	/** Does nothing for null (no cached detail). */
	public void parseJson(JSONObject json, Context context) {
		if (json == null) {
			return;
		}
		CombinationFollowDao follows = new CombinationFollowDao(context);
		// The follow store is opened only for this lookup and closed at once; CombinationInfo
		// reads each followed flag from it.
		combinationInfo = CombinationInfo.fromJson(json.optJSONObject("info"), follows);
		follows.close();
		investDescription = json.optString("description");
		totalCash = json.optDouble("total", 0);
		// A total of 0 counts as all cash and avoids a division by zero; otherwise cash 2500 of a
		// total of 10000 gives 0.25.
		cashPercent = totalCash == 0 ? 1 : (float) (json.optDouble("cash", 0) / totalCash);
		// Replaces the positions without grouping them, so industries keeps the old groups until
		// refreshData or removeMarked runs.
		stockPositions = new ArrayList<StockPosition>();
		JSONArray positions = json.optJSONArray("positions");
		for (int i = 0; positions != null && i < positions.length(); i++) {
			stockPositions.add(StockPosition.fromJson(positions.optJSONObject(i)));
		}
		changeHistory = new ArrayList<ChangeGroup>();
		JSONArray changes = json.optJSONArray("changes");
		for (int i = 0; changes != null && i < changes.length(); i++) {
			changeHistory.add(ChangeGroup.fromJson(changes.optJSONObject(i)));
		}
		gainRecords = new ArrayList<GainRecord>();
		JSONArray gains = json.optJSONArray("gains");
		for (int i = 0; gains != null && i < gains.length(); i++) {
			JSONObject gain = gains.optJSONObject(i);
			// optDouble without a fallback gives NaN when "gain" is missing.
			gainRecords.add(new GainRecord(gain.optLong("time"), (float) gain.optDouble("gain")));
		}
	}

	/**
	 * Fills in the stocks' industries from the stock base and groups them.
	 */
	public void refreshData(Context context) {
		FavoriteStore store = new FavoriteStore(context);
		for (StockPosition stock : stockPositions) {
			IndustryItem industry = store.getIndustryByStock(stock.getStockCode());
			stock.setIndustry(industry == null ? "其他" : industry.getName());
		}
		store.close();
		group();
	}

	private void group() {
		// Insertion order keeps the industries in the order of their first stock: positions A 银行,
		// B 医药, C 银行 give 银行 [A, C] and then 医药 [B].
		Map<String, CombinationIndustry> map = new LinkedHashMap<String, CombinationIndustry>();
		for (StockPosition stock : stockPositions) {
			if (!map.containsKey(stock.getIndustry())) {
				map.put(stock.getIndustry(), new CombinationIndustry(stock.getIndustry()));
			}
			map.get(stock.getIndustry()).getStocks().add(stock);
		}
		// Builds a new list on each call, so a list taken earlier from getIndustries is not
		// updated.
		industries = new ArrayList<CombinationIndustry>(map.values());
	}

	/**
	 * Adds the stocks not in it yet, at weight 0 and removable; those added after its first stocks (not from init)
	 * are highlighted.
	 */
	public void addStocks(Context context, List<String> codes, boolean isFromInit) {
		FavoriteStore store = new FavoriteStore(context);
		for (String code : codes) {
			boolean held = false;
			for (StockPosition stock : stockPositions) {
				// A code given twice in the argument is added once, because the copy added first
				// is found here for the second.
				held |= stock.getStockCode().equals(code);
			}
			if (!held) {
				StockPosition stock = new StockPosition(code, store.getStockName(code));
				// State 1 makes the new stock removable; its weight stays at the default 0 until
				// the caller sets it.
				stock.setSelectState(1);
				stock.setHighlighted(!isFromInit);
				stockPositions.add(stock);
			}
		}
		store.close();
		refreshData(context);
	}

	/** Drops the stocks marked for removal; their weight goes back to the cash. */
	public void removeMarked() {
		// Iterates over a copy, because removing from the list being walked would throw
		// ConcurrentModificationException.
		for (StockPosition stock : new ArrayList<StockPosition>(stockPositions)) {
			if (stock.getSelectState() == 2) {
				// The removed weight returns to cash: cash 0.20 and a marked stock at 0.15 leave
				// cash at 0.35.
				cashPercent += stock.getHoldPercent();
				stock.setHoldPercent(0);
				stockPositions.remove(stock);
			}
		}
		// No industry lookup is needed here, since the kept stocks already have their industries.
		group();
	}

	public void clear() {
		stockPositions.clear();
		industries.clear();
		// totalCash, the combination info, the change history and the gains are kept.
		cashPercent = 1;
	}

	/** A new combination's request: {"Name","Authority","TargetGain","PosItems":[{"StockCode","Percent"}]}. */
	public JSONObject getCreateData() {
		JSONObject data = new JSONObject();
		try {
			data.put("Name", combinationInfo.getName());
			data.put("Authority", combinationInfo.getAuthority());
			data.put("TargetGain", combinationInfo.getTargetGain());
			JSONArray items = new JSONArray();
			for (StockPosition stock : stockPositions) {
				// Stocks at weight 0, such as ones added but not yet given a weight, are left out
				// of the request.
				if (stock.getHoldPercent() > 0) {
					items.put(new JSONObject().put("StockCode", stock.getStockCode()).put("Percent", stock.getHoldPercent()));
				}
			}
			data.put("PosItems", items);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public CombinationInfo getCombinationInfo() {
		return combinationInfo;
	}

	public void setCombinationInfo(CombinationInfo combinationInfo) {
		this.combinationInfo = combinationInfo;
	}

	public String getInvestDescription() {
		return investDescription;
	}

	public ArrayList<StockPosition> getStockPositions() {
		return stockPositions;
	}

	public boolean hasHoldStocks() {
		// Counts any position, including one just added at weight 0.
		return !stockPositions.isEmpty();
	}

	public ArrayList<CombinationIndustry> getIndustries() {
		return industries;
	}

	public ArrayList<ChangeGroup> getChangeHistory() {
		return changeHistory;
	}

	public ArrayList<GainRecord> getGainRecords() {
		return gainRecords;
	}

	/** The benchmark's (沪深300) gains over the same days. */
	public ArrayList<Float> getReferenceGain() {
		return hs300Gains;
	}

	public void setHs300Gains(ArrayList<Float> hs300Gains) {
		this.hs300Gains = hs300Gains;
	}

	public float getCashPercent() {
		return cashPercent;
	}

	public void setCashPercent(float cashPercent) {
		this.cashPercent = cashPercent;
	}

	public String getCashPercentText() {
		// A cash share of 0.1234 becomes "现金 12.34%".
		return String.format("现金 %.2f%%", cashPercent * 100);
	}

	/** The combination's value, cash and stocks. */
	public double getTotalCash() {
		return totalCash;
	}
}
