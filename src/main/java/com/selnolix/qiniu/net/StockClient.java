package com.selnolix.qiniu.net;

import android.content.Context;

import static com.selnolix.qiniu.net.RequestManager.params;

import com.selnolix.qiniu.cache.JsonCache;
import com.selnolix.qiniu.db.table.StockTradeTable;
import com.selnolix.qiniu.model.MarginStockItem;
import com.selnolix.qiniu.model.StockFinanceInfo;
import com.selnolix.qiniu.model.StockGroupBase;
import com.selnolix.qiniu.model.StockIndex;
import com.selnolix.qiniu.model.StockInfo;
import com.selnolix.qiniu.model.StockSummary;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.net.RequestManager.Converter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 行情服务: quotes, charts and company data of stocks and indexes. Calls and the data they answer:
 * <ul>
 * <li>tradeInfo {code}: a stock's quote (StockTradeInfo); indexInfo {code}: an index's quote (StockIndex);
 * handicap {code}: the quote with its five bid and ask levels</li>
 * <li>stockDetail / indexDetail {code}: {"code","name","price","preClose","open","high","low","volume","amount",
 * "amplitude" (%),"turnover" (%, stocks),"limitUp","limitDown" (stocks),"totalValue","floatValue" (stocks, yuan),
 * "rise","fall","flat" (indexes: constituents up, down and flat)}</li>
 * <li>minuteData {code, type (0 stock, 1 index), lastTime}: the latest day's minutes (KLineData), none when
 * lastTime is already their last; kline {code, period (1 day), type, from, to}: daily candles (KLineData2) from
 * the day of from</li>
 * <li>quotes {stockIds, indexIds} (codes joined by commas): {"quotations":{code: quote},"indexes":{code: quote}}</li>
 * <li>summary {code} (StockSummary), finance {code} (StockFinanceInfo)</li>
 * <li>popularStocks {code (an index), from, to, sort (0 most risen, 1 most fallen)}: {"stocks":[quote]}</li>
 * <li>dimensions {code}: {"dimensions":[{"key","name","desc","entries":[{"key","title","value","param","type"}]}]};
 * compareStocks {code}: {"stocks":[{"code","name"}]} (the stocks of its industry); compareData {code, key, param}:
 * {"entries":[entry]}; dimensionLine {code, type, from, to}: {"data":{"code","type","title","desc",
 * "points":[[time, value]]}}</li>
 * <li>hottestStocks: {"groups":[{"title","stocks":[{"code","description"}]}]} (StockGroupBase)</li>
 * <li>stockBase: {"stocks":[{"code","name","type","industry","topics":[{"id","name"}]}]}</li>
 * <li>moneyFlow {code} (StockMoney); margin {code}: the stock's margin data (MarginStockItem); favoriteUsers {code}:
 * {"users":[{"uin"}]}, the other users holding it as a favourite</li>
 * </ul>
 */
public class StockClient {
	private final Context context;
	private final RequestManager requestManager;

	public StockClient(Context context) {
		this.context = context.getApplicationContext();
		this.requestManager = RequestManager.getInstance(context);
	}

	private HashMap<String, StockTradeInfo> saveQuotes(JSONObject quotations) throws JSONException {
		HashMap<String, StockTradeInfo> quotes = new HashMap<String, StockTradeInfo>();
		Iterator<String> codes = quotations.keys();
		while (codes.hasNext()) {
			String code = codes.next();
			quotes.put(code, StockTradeInfo.fromJson(quotations.getJSONObject(code)));
		}
		StockTradeTable table = new StockTradeTable(context);
		table.saveStocks(quotes);
		table.close();
		return quotes;
	}

	/** 个股行情, delivered as a StockTradeInfo and kept in StockTradeTable. */
	public void requestTradeInfo(final String code, ResponseCallback callback) {
		requestManager.request("tradeInfo", params("code", code), new Converter(callback) {
			@Override
			protected Object convert(JSONObject data) throws JSONException {
				return saveQuotes(new JSONObject().put(code, data)).get(code);
			}
		});
	}

	/** 指数行情, delivered as a StockIndex and kept in JsonCache slot 16 under the code. */
	public void requestIndexInfo(final String code, ResponseCallback callback) {
		requestManager.request("indexInfo", params("code", code), new Converter(callback) {
			@Override
			protected Object convert(JSONObject data) throws JSONException {
				JsonCache.save(code, context, 16, data);
				return StockIndex.parse(data);
			}
		});
	}

	public void requestStockDetail(String code, ResponseCallback callback) {
		requestManager.request("stockDetail", params("code", code), callback);
	}

	public void requestIndexDetail(String code, ResponseCallback callback) {
		requestManager.request("indexDetail", params("code", code), callback);
	}

	/** 五档盘口: the quote JSON with its bid and ask levels. */
	public void requestHandicap(String code, ResponseCallback callback) {
		requestManager.request("handicap", params("code", code), callback);
	}

	/**
	 * @param type 0 a stock, 1 an index
	 */
	public void requestMinuteData(String code, int type, long lastTime, ResponseCallback callback) {
		requestManager.request("minuteData", params("code", code, "type", type, "lastTime", lastTime), callback);
	}

	/**
	 * @param period 1 daily candles
	 * @param type   0 a stock, 1 an index
	 */
	public void requestKLine(String code, int period, int type, long from, long to, ResponseCallback callback) {
		requestManager.request("kline", params("code", code, "period", period, "type", type, "from", from, "to", to),
				callback);
	}

	/**
	 * Quotes of stocks, delivered as a HashMap of StockTradeInfo by code.
	 *
	 * @param stockIds  codes each followed by a comma
	 * @param cacheSlot the JsonCache slot that keeps the answer, -1 for none
	 */
	public void requestQuotes(String stockIds, final int cacheSlot, ResponseCallback callback) {
		requestManager.request("quotes", params("stockIds", stockIds, "indexIds", ""), new Converter(callback) {
			@Override
			protected Object convert(JSONObject data) throws JSONException {
				if (cacheSlot >= 0) {
					JsonCache.save(context, cacheSlot, data);
				}
				return saveQuotes(data.getJSONObject("quotations"));
			}
		});
	}

	/**
	 * Quotes of stocks and indexes, delivered as a HashMap of StockInfo by quote key.
	 */
	public void requestQuotes(String stockIds, String indexIds, final int cacheSlot, ResponseCallback callback) {
		requestManager.request("quotes", params("stockIds", stockIds, "indexIds", indexIds), new Converter(callback) {
			@Override
			protected Object convert(JSONObject data) throws JSONException {
				JsonCache.save(context, cacheSlot, data);
				return StockInfo.parseQuotes(data);
			}
		});
	}

	/** 公司概况, delivered as a StockSummary and kept in JsonCache slot 14 under the code. */
	public void requestSummary(final String code, ResponseCallback callback) {
		requestManager.request("summary", params("code", code), new Converter(callback) {
			@Override
			protected Object convert(JSONObject data) throws JSONException {
				JsonCache.save(code, context, 14, data);
				return StockSummary.parse(data);
			}
		});
	}

	/** 财务数据, delivered as a StockFinanceInfo and kept in JsonCache slot 15 under the code. */
	public void requestFinance(final String code, ResponseCallback callback) {
		requestManager.request("finance", params("code", code), new Converter(callback) {
			@Override
			protected Object convert(JSONObject data) throws JSONException {
				JsonCache.save(code, context, 15, data);
				return StockFinanceInfo.parse(data);
			}
		});
	}

	/**
	 * The index's stocks ranked by change, rows from to to, delivered as a List of StockTradeInfo.
	 *
	 * @param sortType 0 most risen first, 1 most fallen first
	 */
	public void loadPopularStocks(String indexCode, int from, int to, int sortType, ResponseCallback callback) {
		requestManager.request("popularStocks", params("code", indexCode, "from", from, "to", to, "sort", sortType),
				new Converter(callback) {
					@Override
					protected Object convert(JSONObject data) throws JSONException {
						List<StockTradeInfo> stocks = new ArrayList<StockTradeInfo>();
						JSONArray array = data.getJSONArray("stocks");
						for (int i = 0; i < array.length(); i++) {
							stocks.add(StockTradeInfo.fromJson(array.getJSONObject(i)));
						}
						return stocks;
					}
				});
	}

	/** 最热个股, delivered as an ArrayList of StockGroupBase. */
	public void queryHottestStocks(ResponseCallback callback) {
		requestManager.request("hottestStocks", params(), new Converter(callback) {
			@Override
			protected Object convert(JSONObject data) throws JSONException {
				return StockGroupBase.parseList(data);
			}
		});
	}

	public void getDimensions(String code, ResponseCallback callback) {
		requestManager.request("dimensions", params("code", code), callback);
	}

	public void getCompareStocks(String code, ResponseCallback callback) {
		requestManager.request("compareStocks", params("code", code), callback);
	}

	public void getCompareData(String code, String key, String param, ResponseCallback callback) {
		requestManager.request("compareData", params("code", code, "key", key, "param", param), callback);
	}

	public void loadDimensionLine(String code, String type, long from, long to, ResponseCallback callback) {
		requestManager.request("dimensionLine", params("code", code, "type", type, "from", from, "to", to), callback);
	}

	/** 资金流向, delivered as the JSONObject (see StockMoney). */
	public void requestMoneyFlow(String code, ResponseCallback callback) {
		requestManager.request("moneyFlow", params("code", code), callback);
	}

	/** 融资融券, delivered as the stock's MarginStockItem. */
	public void requestMargin(String code, ResponseCallback callback) {
		requestManager.request("margin", params("code", code), new Converter(callback) {
			@Override
			protected Object convert(JSONObject data) throws JSONException {
				return MarginStockItem.parseList(data).get(0);
			}
		});
	}

	/** The other users holding the stock as a favourite, delivered as a List of their uins. */
	public void requestFavoriteUsers(String code, ResponseCallback callback) {
		requestManager.request("favoriteUsers", params("code", code), new Converter(callback) {
			@Override
			protected Object convert(JSONObject data) throws JSONException {
				List<Long> uins = new ArrayList<Long>();
				JSONArray users = data.getJSONArray("users");
				for (int i = 0; i < users.length(); i++) {
					uins.add(users.getJSONObject(i).getLong("uin"));
				}
				return uins;
			}
		});
	}

	/** Every stock's name, industry and topics, for FavoriteStore. */
	public void loadStockBase(ResponseCallback callback) {
		requestManager.request("stockBase", params(), callback);
	}
}
