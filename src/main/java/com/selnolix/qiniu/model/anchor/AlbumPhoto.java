package com.selnolix.qiniu.model.anchor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 相册图片: a photo of a user's album, or the album screen's add tile.
 * <p>
 * An album in the back end's JSON: {"photos":[{"original":123 (image id),"is_head":true (the
 * photo is the user's avatar)}, ...]}.
 */
public class AlbumPhoto {

	private long original;
	private boolean isHeadimg;
	private boolean addButton;

	public static ArrayList<AlbumPhoto> parseList(JSONObject album) throws JSONException {
		ArrayList<AlbumPhoto> photos = new ArrayList<AlbumPhoto>();
		JSONArray array = album.getJSONArray("photos");
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			AlbumPhoto photo = new AlbumPhoto();
			photo.original = json.getLong("original");
			photo.isHeadimg = json.optBoolean("is_head");
			photos.add(photo);
		}
		return photos;
	}

	/**
	 * @return the image id
	 */
	public long getOriginal() {
		return original;
	}

	public void setOriginal(long original) {
		this.original = original;
	}

	public boolean getIsHeadimg() {
		return isHeadimg;
	}

	public void setIsHeadimg(boolean isHeadimg) {
		this.isHeadimg = isHeadimg;
	}

	public boolean isAddButton() {
		return addButton;
	}

	public void setAddButton(boolean addButton) {
		this.addButton = addButton;
	}
}
