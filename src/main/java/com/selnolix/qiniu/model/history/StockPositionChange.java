/*
 * Holds one stock's position change, read from a JSON object by fromJson and turned into display
 * text and a numeric change code. Positions are fractions of the holding (0.25 is 25%), and
 * getChangeType classifies the move by comparing the old and new fractions after checking the
 * result code. The stock name is only filled in by setStockName, not by fromJson.
 */
package com.selnolix.qiniu.model.history;

import java.io.Serializable;

import org.json.JSONObject;

public class StockPositionChange implements Serializable {

	private int status = 2;
	private String stockCode;
	private String stockName;
	private float oldPos;
	private float newPos;
	private float costPrice;
	private int retCode;

	public void setRetCode(int retResult) {
		this.retCode = retResult;
	}

	public String getStockCode() {
		return this.stockCode;
	}

	public void setStockCode(String id) {
		this.stockCode = id;
	}

	public String getStockName() {
		return this.stockName;
	}

	public void setStockName(String name) {
		this.stockName = name;
	}

	public String getCostPriceText() {
		return String.format("成交价：%.2f元",this.getCostPrice());
	}

	public float getCostPrice() {
		return this.costPrice;
	}

	public void setCostPrice(float costPrice) {
		this.costPrice = costPrice;
	}

	public void setOldPos(float beforeHold) {
		this.oldPos = beforeHold;
	}

	/**
	 * Scales both fractions to percent, so old 0.1 and new 0.25 give "10.00% -> 25.00%".
	 */
	public String getHoldText() {
		return String.format("%.2f%% -> %.2f%%", this.oldPos * 100, this.newPos * 100);
	}

	public void setNewPos(float afterHold) {
		this.newPos = afterHold;
	}

	/**
	 * Gives -1 for a nonzero result code, 4 when opening from zero, 2 for any other increase, 0
	 * when cut to zero, 1 for any other decrease, and 3 otherwise. For example, 0.1 to 0.25 gives
	 * 2. NaN positions fail both comparisons and so fall through to 3.
	 */
	public int getChangeType() {
		int operation = -1;
		if(retCode != 0) {
			operation = -1;
		}
		else if(newPos > oldPos) {
			operation = 2;
			if(oldPos == 0)
				operation = 4;
		}
		else if(newPos < oldPos) {
			operation = 1;
			if(newPos == 0)
				operation = 0;
		}
		else {
			operation = 3;
		}
		return operation;
	}

	/**
	 * Missing numeric keys become NaN through optDouble, and a missing "Ret" becomes 0. A null
	 * item yields an empty object with status 2.
	 */
	public static StockPositionChange fromJson(JSONObject item) {
		StockPositionChange ret = new StockPositionChange();
		if (item != null) {
			ret.setStockCode(item.optString("StockCode"));
			ret.setOldPos((float)item.optDouble("OldPos"));
			ret.setNewPos((float)item.optDouble("NewPos"));
			ret.setCostPrice((float)item.optDouble("CostPrice"));
			ret.setRetCode(item.optInt("Ret"));
		}
		return ret;
	}
}
