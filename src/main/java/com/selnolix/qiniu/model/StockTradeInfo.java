/*
 * Holds one stock's quote as its raw JSON plus typed fields read from it, and formats prices,
 * change, volume and the five-level handicap as text. read() refreshes every field from the JSON.
 * The copy constructor clones it, and update() merges another quote's keys into a copy before
 * reading again. Up and down signs compare prices rounded to whole cents.
 */
package com.selnolix.qiniu.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 个股行情: one stock's quote. JSON: {"code","name","state" (0 trading, 1 suspended, 2 not listed, 3 limit up,
 * 4 limit down),"time","price","preClose","open","high","low","volume" (shares),"amount" (yuan),"pe","bookValue",
 * "eps","high52","low52","repurchase" (万股), and for the handicap "buy"/"sell": [{"price","count" (lots)}] x5}.
 */
public class StockTradeInfo implements Comparable<StockTradeInfo> {
	/**
	 * This is the object the fields were last read from, and toJson returns this same reference.
	 * Edits made to it do not reach the fields until read runs again.
	 */
	private JSONObject json;
	private String code;
	private String name;
	private int state;
	private float price;
	private float preClose;
	private float open;
	private float high;
	private float low;
	private long volume;
	private double amount;
	private float pe;
	private float bookValue;
	private float eps;
	private float high52;
	private float low52;
	private double repurchase;
	private PriceLevel[] buyLevels;
	private PriceLevel[] sellLevels;
	private String description;

	private StockTradeInfo(JSONObject json) {
		read(json);
	}

	/**
	 * Reading a copy means the two quotes never share one JSONObject. The description is not part
	 * of the JSON, so it is copied over by hand.
	 */
	public StockTradeInfo(StockTradeInfo other) {
		read(copy(other.json));
		description = other.description;
	}

	public static StockTradeInfo fromJson(JSONObject json) {
		return json == null ? null : new StockTradeInfo(json);
	}

	/**
	 * Missing numbers read as 0 and missing strings as empty. preClose is read before the handicap
	 * because every level stores it.
	 */
	private void read(JSONObject json) {
		this.json = json;
		code = json.optString("code");
		name = json.optString("name");
		state = json.optInt("state");
		price = (float) json.optDouble("price", 0);
		preClose = (float) json.optDouble("preClose", 0);
		open = (float) json.optDouble("open", 0);
		high = (float) json.optDouble("high", 0);
		low = (float) json.optDouble("low", 0);
		volume = json.optLong("volume");
		amount = json.optDouble("amount", 0);
		pe = (float) json.optDouble("pe", 0);
		bookValue = (float) json.optDouble("bookValue", 0);
		eps = (float) json.optDouble("eps", 0);
		high52 = (float) json.optDouble("high52", 0);
		low52 = (float) json.optDouble("low52", 0);
		repurchase = json.optDouble("repurchase", 0);
		buyLevels = PriceLevel.parse(json.optJSONArray("buy"), preClose);
		sellLevels = PriceLevel.parse(json.optJSONArray("sell"), preClose);
	}

	/**
	 * A deep copy is made by a round trip through text. If that fails, an empty object comes back
	 * and the quote would read as all zeros.
	 */
	private static JSONObject copy(JSONObject json) {
		try {
			return new JSONObject(json.toString());
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/**
	 * Takes the other quote's fields over this one's; fields it lacks (such as the handicap) are kept.
	 */
	public void update(StockTradeInfo other) {
		if (other == null) {
			return;
		}
		// Merging into a copy means that if a value cannot be read, the method returns and this
		// quote stays as it was.
		JSONObject merged = copy(json);
		Iterator<String> keys = other.json.keys();
		try {
			while (keys.hasNext()) {
				String key = keys.next();
				// For example, a push of {"price":10.5} replaces only price, and this quote's buy
				// and sell arrays remain.
				merged.put(key, other.json.get(key));
			}
		} catch (JSONException e) {
			return;
		}
		read(merged);
	}

	public JSONObject toJson() {
		return json;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getState() {
		return state;
	}

	public boolean isSuspended() {
		return state == 1;
	}

	public float getCurrentPrice() {
		return price;
	}

	public float getYesterdayClose() {
		return preClose;
	}

	public float getHighPrice() {
		return high;
	}

	public float getLowPrice() {
		return low;
	}

	/**
	 * The change is rounded to cents: price 10.567 against preClose 10.00 gives 0.57.
	 */
	public float getChange() {
		return Math.round((price - preClose) * 100) / 100f;
	}

	/** Sign of the change: 1 up, -1 down, 0 flat. */
	public int getRiseInfo() {
		return Float.compare(Math.round(price * 100), Math.round(preClose * 100));
	}

	public String getPrice() {
		return String.format("%.2f", price);
	}

	public String getHighPriceText() {
		return String.format("%.2f", high);
	}

	public String getLowPriceText() {
		return String.format("%.2f", low);
	}

	public String getTodayStartPrice() {
		return String.format("%.2f", open);
	}

	public String getYesterdayStartPrice() {
		return String.format("%.2f", preClose);
	}

	/** The change as text, e.g. "+0.56". */
	public String getPoint() {
		// Only a rise gets a "+"; a fall already carries its minus from the format.
		return (getRiseInfo() > 0 ? "+" : "") + String.format("%.2f", getChange());
	}

	/** The change in percent of yesterday's close, e.g. "+1.23%". */
	public String getPercent() {
		// A quote with no previous close gets 0 instead of dividing by zero. A change of 0.57 on
		// 10.00 gives "+5.70%".
		float percent = preClose == 0 ? 0 : getChange() * 100 / preClose;
		return (getRiseInfo() > 0 ? "+" : "") + String.format("%.2f", percent) + "%";
	}

	/** 成交量 in lots of 100 shares. */
	public String getVolume() {
		// volume counts shares, so 123456789 shares are 1234567.89 lots and show as "123.46万手".
		return formatAmount(volume / 100d) + "手";
	}

	/** 成交额 in yuan. */
	public String getAllPrice() {
		return formatAmount(amount);
	}

	public String getPreRatio() {
		return String.format("%.2f", pe);
	}

	public String getBookValue() {
		return String.format("%.2f", bookValue);
	}

	public String getEps() {
		return String.format("%.2f", eps);
	}

	public String getMaxPrice52Weeks() {
		return String.format("%.2f", high52);
	}

	public String getMinPrice52Weeks() {
		return String.format("%.2f", low52);
	}

	public String getShareRepurchase() {
		return String.format("%.2f万股", repurchase);
	}

	public PriceLevel[] getBuyLevels() {
		return buyLevels;
	}

	public PriceLevel[] getSellLevels() {
		return sellLevels;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The description a stock group gives this stock (最热个股). */
	public String getScoreInfo() {
		return description;
	}

	/** Most risen first. */
	@Override
	public int compareTo(StockTradeInfo another) {
		// Like getPercent, a zero previous close counts as no change, so such quotes sort among
		// the flat ones.
		float percent = preClose == 0 ? 0 : getChange() / preClose;
		float anotherPercent = another.preClose == 0 ? 0 : another.getChange() / another.preClose;
		return Float.compare(anotherPercent, percent);
	}

	/**
	 * The unit is chosen by size, using the absolute value so that negatives scale the same way.
	 * For example, 250000000 shows as "2.50亿", 56789 as "5.68万", and smaller values as whole
	 * numbers.
	 */
	static String formatAmount(double value) {
		if (Math.abs(value) >= 100000000d) {
			return String.format("%.2f亿", value / 100000000d);
		} else if (Math.abs(value) >= 10000d) {
			return String.format("%.2f万", value / 10000d);
		}
		return String.format("%.0f", value);
	}

	/**
	 * 五档盘口: one bid or ask level.
	 */
	public static class PriceLevel {
		private float price;
		private long count;
		private float preClose;

		/**
		 * This returns null, not an empty array, when that side is missing. An entry that is not
		 * an object becomes a zero level and shows as "--".
		 */
		static PriceLevel[] parse(JSONArray array, float preClose) {
			if (array == null) {
				return null;
			}
			PriceLevel[] levels = new PriceLevel[array.length()];
			for (int i = 0; i < levels.length; i++) {
				JSONObject item = array.optJSONObject(i);
				levels[i] = new PriceLevel();
				levels[i].price = item == null ? 0 : (float) item.optDouble("price", 0);
				levels[i].count = item == null ? 0 : item.optLong("count");
				levels[i].preClose = preClose;
			}
			return levels;
		}

		public String getPrice() {
			return price == 0 ? "--" : String.format("%.2f", price);
		}

		public String getCount() {
			return String.valueOf(count);
		}

		public int getRiseInfo() {
			// An empty level (price 0) counts as flat. Other levels compare with the previous
			// close in whole cents.
			return price == 0 ? 0 : Float.compare(Math.round(price * 100), Math.round(preClose * 100));
		}
	}
}
