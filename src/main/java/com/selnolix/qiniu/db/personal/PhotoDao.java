/*
 * Reads, appends and deletes album photos in the photo table of the store it is given, each row
 * holding the photo's original value and a 1 or 0 head flag.
 */
package com.selnolix.qiniu.db.personal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selnolix.qiniu.model.anchor.AlbumPhoto;

import java.util.ArrayList;

/**
 * 相册表: the user's album as last loaded, in the photo table of {@link PersonalDataStore}.
 */
public class PhotoDao {
	private final PersonalDataStore store;

	public PhotoDao(Context context) {
		store = PersonalDataStore.getInstance(context);
	}

	public ArrayList<AlbumPhoto> getPhotos() {
		ArrayList<AlbumPhoto> photos = new ArrayList<AlbumPhoto>();
		// Ordering by rowid returns the photos in the order savePhotos inserted them, and an empty
		// table gives an empty list.
		Cursor cursor = store.getReadableDatabase().rawQuery("SELECT original, is_head FROM photo ORDER BY rowid", null);
		try {
			while (cursor.moveToNext()) {
				AlbumPhoto photo = new AlbumPhoto();
				photo.setOriginal(cursor.getLong(0));
				photo.setIsHeadimg(cursor.getInt(1) == 1);
				photos.add(photo);
			}
		} finally {
			cursor.close();
		}
		return photos;
	}

	public void savePhotos(ArrayList<AlbumPhoto> photos) {
		for (AlbumPhoto photo : photos) {
			ContentValues values = new ContentValues();
			values.put("original", photo.getOriginal());
			values.put("is_head", photo.getIsHeadimg() ? 1 : 0);
			// Each photo is its own insert with no transaction, and rows already stored are kept,
			// so saving adds to what is there.
			store.getWritableDatabase().insert("photo", null, values);
		}
	}

	public void clear() {
		store.getWritableDatabase().delete("photo", null, null);
	}
}
