/*
 * Reads a company-profile answer into strings ready to show. It formats the listing price in 元 and
 * the issued volume in whole 万股. The same object is then handed to the share parser for the
 * capital block.
 */
package com.selnolix.qiniu.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司概况. JSON: {"code","company","listingDate","listingPrice","issueVolume" (万股),"area","industry","business",
 * plus the share fields of {@link StockShareInfo}}.
 */
public class StockSummary {
	private String companyName;
	private String listingDate;
	private String listingPrice;
	private String issueVolume;
	private String area;
	private String industry;
	private String mainBusiness;
	private StockShareInfo shares;

	public static StockSummary parse(JSONObject json) throws JSONException {
		StockSummary summary = new StockSummary();
		// company is the only required field here: getString throws JSONException when it is
		// absent, while the others fall back to empty text or 0.
		summary.companyName = json.getString("company");
		summary.listingDate = json.optString("listingDate");
		summary.listingPrice = String.format("%.2f元", json.optDouble("listingPrice", 0));
		// "%.0f" rounds to whole 万股, e.g. 4500.6 shows as "4501万股".
		summary.issueVolume = String.format("%.0f万股", json.optDouble("issueVolume", 0));
		summary.area = json.optString("area");
		summary.industry = json.optString("industry");
		summary.mainBusiness = json.optString("business");
		// This is null when the answer has no totalShare, so callers of getShares must check for
		// it.
		summary.shares = StockShareInfo.parse(json);
		return summary;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getListingDate() {
		return listingDate;
	}

	public String getListingPrice() {
		return listingPrice;
	}

	public String getIssueVolume() {
		return issueVolume;
	}

	public String getArea() {
		return area;
	}

	public String getIndustry() {
		return industry;
	}

	public String getMainBusiness() {
		return mainBusiness;
	}

	public StockShareInfo getShares() {
		return shares;
	}
}
