package com.selnolix.qiniu.model;

import android.content.Context;

import com.selnolix.qiniu.util.DefeatManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 求败: a challenge in which a fighter backs a stock for a trading day against a challenger's stock, and
 * other users (gamblers) bet on either side.
 * <p>
 * JSON: {"id","time","status" (1 waiting for a challenger, 2 challenged, 3 settled, 6 expired unchallenged,
 * 7 stopped),"result" (1 fighter wins, 2 challenger wins, 3 draw, 4 both lose),"money" (each side's stake),
 * "num" (stakes and bets together),"fighter":side,"challenger":side ({"uin":0} while there is none)}; a side is
 * the user's row (UserInfo2) with "stockCode","declaration","money" (bets on it),"gamblerCount","stock" (quote).
 * A list is {"defeats":[defeat]}; a page of bets {"gamblers":[{"id","side" (1 fighter, 2 challenger),"money",
 * "comment","time"} with the gambler's user row]}.
 */
public class Defeat {
	/** The users the challenges and bets name, by uin. */
	private static final HashMap<String, UserInfo2> users = new HashMap<String, UserInfo2>();
	private static final HashMap<Long, Gambler> gamblerCache = new HashMap<Long, Gambler>();

	private Context context;
	private long id;
	private long time;
	private int status;
	private int result;
	private long money;
	private long num;
	private DefeatFighter fighter = new DefeatFighter();
	private DefeatFighter challenger = new DefeatFighter();
	private ArrayList<GamblerComment> gamblers = new ArrayList<GamblerComment>();

	public static Defeat fromJson(JSONObject json, Context context) throws JSONException {
		Defeat defeat = new Defeat();
		defeat.context = context;
		defeat.id = json.getLong("id");
		defeat.time = json.optLong("time");
		defeat.status = json.optInt("status");
		defeat.result = json.optInt("result");
		defeat.money = json.optLong("money");
		defeat.num = json.optLong("num");
		defeat.fighter = DefeatFighter.parse(json.getJSONObject("fighter"));
		defeat.challenger = DefeatFighter.parse(json.optJSONObject("challenger"));
		return defeat;
	}

	public static ArrayList<Defeat> parseList(JSONObject json, Context context) throws JSONException {
		ArrayList<Defeat> list = new ArrayList<Defeat>();
		JSONArray array = json.getJSONArray("defeats");
		for (int i = 0; i < array.length(); i++) {
			list.add(fromJson(array.getJSONObject(i), context));
		}
		return list;
	}

	/**
	 * Adds a page of bets to the gamblers.
	 */
	public void parseGamblers(JSONObject json) {
		JSONArray array = json.optJSONArray("gamblers");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject row = array.optJSONObject(i);
			Gambler gambler = new Gambler();
			gambler.id = row.optLong("id");
			gambler.uin = row.optLong("uin");
			gambler.money = row.optLong("money");
			gambler.who = row.optInt("side") == 1 ? "押求败方" : "押应战方";
			putUserInfo(row.optString("uin"), new UserInfo2(row));
			gamblerCache.put(gambler.id, gambler);
			gamblers.add(new GamblerComment(gambler.id, row.optLong("time"), row.optString("comment")));
		}
	}

	public static UserInfo2 getUserInfo(long uin) {
		return users.get(String.valueOf(uin));
	}

	public static void putUserInfo(String uin, UserInfo2 info) {
		users.put(uin, info);
	}

	public static Gambler getGambler(long id) {
		return gamblerCache.get(id);
	}

	/**
	 * Keeps the defeat in DefeatManager's cache.
	 */
	public void save() {
		DefeatManager.getInstance(context).saveDefeat(this);
	}

	/**
	 * Shows each side's price from its stock.
	 */
	public void update() {
		fighter.setStockTradeInfo(fighter.stock);
		challenger.setStockTradeInfo(challenger.stock);
	}

	/**
	 * Records a bet of the user on the fighter's side (bet true) or the challenger's.
	 */
	public void addBet(boolean bet, int money) {
		DefeatFighter side = bet ? fighter : challenger;
		side.money += money;
		side.gamblerCount++;
		num += money;
	}

	public boolean hasChallenger() {
		return challenger.uin != 0;
	}

	public String getStatusText() {
		switch (status) {
		case 1:
			return "等待应战";
		case 2:
			return "已应战";
		case 3:
		case 4:
			return "已结束";
		case 6:
			return "无人应战";
		case 7:
			return "已终止";
		default:
			return "";
		}
	}

	/**
	 * @return the fighter's nickname
	 */
	public String getNickname() {
		UserInfo2 user = getUserInfo(fighter.uin);
		return user == null ? "" : user.getNickName();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getResult() {
		return result;
	}

	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public long getDefeatNum() {
		return num;
	}

	public DefeatFighter getFighter() {
		return fighter;
	}

	public DefeatFighter getChallenger() {
		return challenger;
	}

	public ArrayList<GamblerComment> getGamblers() {
		return gamblers;
	}

	/** One side of a challenge. */
	public static class DefeatFighter {
		private long uin;
		private String stockCode;
		private String declaration;
		private String priceText;
		private long money;
		private int gamblerCount;
		private StockTradeInfo stock;

		static DefeatFighter parse(JSONObject json) {
			DefeatFighter side = new DefeatFighter();
			if (json != null) {
				side.uin = json.optLong("uin");
				if (side.uin != 0) {
					putUserInfo(json.optString("uin"), new UserInfo2(json));
				}
				side.stockCode = json.optString("stockCode");
				side.declaration = json.optString("declaration");
				side.money = json.optLong("money");
				side.gamblerCount = json.optInt("gamblerCount");
				side.setStockTradeInfo(StockTradeInfo.fromJson(json.optJSONObject("stock")));
			}
			return side;
		}

		public void setStockTradeInfo(StockTradeInfo stock) {
			this.stock = stock;
			if (stock != null) {
				priceText = stock.getPrice() + " " + stock.getPercent();
			}
		}

		/**
		 * @return the bets on this side, e.g. "3人押注 1500"
		 */
		public String getGambler() {
			return gamblerCount + "人押注 " + money;
		}

		public long getUin() {
			return uin;
		}

		public void setUin(long uin) {
			this.uin = uin;
		}

		public String getStockCode() {
			return stockCode;
		}

		public void setStockCode(String stockCode) {
			this.stockCode = stockCode;
		}

		public String getDeclaration() {
			return declaration;
		}

		public void setDeclaration(String declaration) {
			this.declaration = declaration;
		}

		public String getPriceText() {
			return priceText;
		}

		public void setPriceText(String priceText) {
			this.priceText = priceText;
		}

		public long getMoney() {
			return money;
		}

		public int getGamblerCount() {
			return gamblerCount;
		}

		public StockTradeInfo getStock() {
			return stock;
		}
	}

	/** A user's bet on one side. */
	public static class Gambler {
		private long id;
		private long uin;
		private long money;
		private String who;
		private int upCount;
		private int upStatus;

		public long getUserUin() {
			return uin;
		}

		public String getMoney() {
			return "押注" + money;
		}

		public String getWho() {
			return who;
		}

		public int getUpCount() {
			return upCount;
		}

		public void setUpCount(int upCount) {
			this.upCount = upCount;
		}

		public boolean isUpped() {
			return upStatus == 1;
		}

		public void setUpStatus(int upStatus) {
			this.upStatus = upStatus;
		}
	}

	/** What a gambler said with his bet. */
	public static class GamblerComment {
		private final long gamblerId;
		private final long sayTime;
		private final String commentText;

		GamblerComment(long gamblerId, long sayTime, String commentText) {
			this.gamblerId = gamblerId;
			this.sayTime = sayTime;
			this.commentText = commentText;
		}

		public long getGamblerId() {
			return gamblerId;
		}

		public long getSayTime() {
			return sayTime;
		}

		public String getCommentText() {
			return commentText;
		}
	}
}
