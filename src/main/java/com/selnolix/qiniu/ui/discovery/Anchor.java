/*
 * Parses a JSON array of ranked anchor records into Anchor objects, copying profile fields into
 * the inherited contact setters and the name, fan count and place into its own fields. Place comes
 * from array order and starts at one.
 */
package com.selnolix.qiniu.ui.discovery;

import com.selnolix.qiniu.chat.data.ContactsJsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Anchor extends ContactsJsonParser{
	private String name;
	private int fansCount;
	private int place;
	
	public String getName() {
		return this.name;
	}
	
	public int getFansCount() {
		return this.fansCount;
	}
	
	public int getPlace() {
		return this.place;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setFansCount(int fansNum) {
		this.fansCount = fansNum;
	}
	
	public void setPlace(int place) {
		this.place = place;
	}

	/**
	 * Returns an empty list for a null array. If an element is not a JSON object, getJSONObject
	 * throws and the loop stops, so the list keeps only the records parsed before it.
	 */
	public static List<Anchor> parseAnchors(JSONArray jsonArray) {
		List<Anchor> anchorsList = new ArrayList<Anchor>();
		if (jsonArray != null) {
			try {
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					Anchor item = new Anchor();
					JSONObject anchorMemberJSON = jsonArray
							.getJSONObject(i);
					item.setName(anchorMemberJSON.optString("nick_name"));
					item.setFansCount(anchorMemberJSON.optInt("fans_cnt"));
					item.setContactsID(anchorMemberJSON.optLong("uin"));
					item.setRole(anchorMemberJSON.optInt("role"));
					item.setThumb(anchorMemberJSON.optLong("thumb"));
					item.setOriginal(anchorMemberJSON.optLong("original"));
					item.setOriginalMD5(anchorMemberJSON.optString("original_md5"));
					item.setSignature(anchorMemberJSON.optString("signature"));
					// Element 0 gets place 1, and element 9 gets place 10.
					item.setPlace(i + 1);
					anchorsList.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return anchorsList;
	}
}
