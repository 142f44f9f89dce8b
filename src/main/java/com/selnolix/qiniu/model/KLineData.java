package com.selnolix.qiniu.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 分时数据: one minute point of a trading day. JSON of the minute answer: {"code","preClose",
 * "points":[[time (ms), price, volume (shares)], ...]}.
 */
public class KLineData {
	private long time;
	private float price;
	private float volume;
	private float prevClose;

	public long getTime() {
		return time;
	}

	public float getPrice() {
		return price;
	}

	/** Volume of the minute: lots of 100 shares for a stock, the index's own unit for an index. */
	public float getVolume() {
		return volume;
	}

	public float getPrevClose() {
		return prevClose;
	}

	/**
	 * The points of a minute answer up to maxTime; an answer that is no JSONObject gives null.
	 */
	public static ArrayList<KLineData> fromResponse(Object object, boolean isStock, long maxTime) {
		if (!(object instanceof JSONObject)) {
			return null;
		}
		JSONObject json = (JSONObject) object;
		JSONArray points = json.optJSONArray("points");
		ArrayList<KLineData> list = new ArrayList<KLineData>();
		float prevClose = (float) json.optDouble("preClose", 0);
		for (int i = 0; points != null && i < points.length(); i++) {
			JSONArray point = points.optJSONArray(i);
			KLineData data = new KLineData();
			data.time = point.optLong(0);
			data.price = (float) point.optDouble(1, 0);
			data.volume = (float) point.optDouble(2, 0) / (isStock ? 100 : 1);
			data.prevClose = prevClose;
			if (data.time <= maxTime) {
				list.add(data);
			}
		}
		return list;
	}

	public static byte[] toBytes(ArrayList<KLineData> list) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(list.size());
			for (KLineData data : list) {
				out.writeLong(data.time);
				out.writeFloat(data.price);
				out.writeFloat(data.volume);
				out.writeFloat(data.prevClose);
			}
			out.close();
		} catch (IOException e) {
			return null;
		}
		return bytes.toByteArray();
	}

	/**
	 * @return null for bytes that toBytes did not write
	 */
	public static ArrayList<KLineData> fromBytes(byte[] buffer) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));
		try {
			int size = in.readInt();
			ArrayList<KLineData> list = new ArrayList<KLineData>(size);
			for (int i = 0; i < size; i++) {
				KLineData data = new KLineData();
				data.time = in.readLong();
				data.price = in.readFloat();
				data.volume = in.readFloat();
				data.prevClose = in.readFloat();
				list.add(data);
			}
			return list;
		} catch (IOException e) {
			return null;
		}
	}
}
