/*
 * Lets a screen take a new avatar photo from the gallery or the camera, hold its bytes and upload
 * it, and delete album photos or set one as the avatar. The activity calls openAlbum or
 * openCamera, then forwards its onActivityResult to handleActivityResult. That method reads the
 * photo into selectedImage and fires the OnFinishListener, after which the screen reads
 * getSelectedImage and calls upload. The request codes and cameraFile tie each launch to its
 * result.
 */
package com.selnolix.qiniu.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 头像上传: picks a photo from the gallery or the camera and uploads it to the user's album as his new avatar.
 * Calls: uploadImage {image (base64)}: {"original":id}, passed on as {"data":{"original":id}}; deleteImage {id}
 * and setHeadImage {id}: the album, {"photos":[..]}.
 */
public class HeadImageUploader {

	/**
	 * handleActivityResult tells a gallery pick from a camera shot by these codes, so the activity
	 * must pass its own result arguments through unchanged.
	 */
	private static final int REQUEST_ALBUM = 101;
	private static final int REQUEST_CAMERA = 102;

	private final Activity activity;
	private OnFinishListener onFinishListener;
	private byte[] selectedImage;
	/**
	 * Set by openCamera; the camera result is read back from this file, not from the returned
	 * intent.
	 */
	private File cameraFile;

	public HeadImageUploader(Activity activity) {
		this.activity = activity;
	}

	public void setOnFinishListener(OnFinishListener listener) {
		onFinishListener = listener;
	}

	public void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_ALBUM);
	}

	public void openCamera() {
		// Each shot reuses the same cache file, so only the latest photo is kept.
		cameraFile = new File(activity.getCacheDir(), "camera.jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the photo into the cache through the app's file provider.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "com.selnolix.qiniu.camera", cameraFile));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * Reads the photo picked by openAlbum or taken by openCamera, then tells the listener.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri = null;
		// A cancelled pick, an unknown request code or a gallery result without data leaves uri
		// null and returns before the listener is told.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ALBUM && data != null) {
			uri = data.getData();
		} else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CAMERA) {
			uri = Uri.fromFile(cameraFile);
		}
		if (uri == null) {
			return;
		}
		// Cleared first so that a failed read leaves null instead of the previous photo.
		selectedImage = null;
		InputStream in = null;
		try {
			in = activity.getContentResolver().openInputStream(uri);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies the stream in 8 KB chunks until read reports the end.
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			selectedImage = bytes.toByteArray();
		} catch (Exception e) {
			Logger2.error("HeadImageUploader", "cannot read " + uri + ": " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
		// The listener is told even when reading failed, so it must check getSelectedImage for
		// null.
		if (onFinishListener != null) {
			onFinishListener.onFinish();
		}
	}

	/**
	 * @return the photo picked, null when none could be read
	 */
	public byte[] getSelectedImage() {
		return selectedImage;
	}

	public void upload(final ResponseCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		// NO_WRAP keeps the base64 text on one line, with no line breaks in the parameter.
		params.put("image", Base64.encodeToString(selectedImage, Base64.NO_WRAP));
		RequestManager.getInstance(activity).request("uploadImage", params, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				try {
					// Wraps the server's result as {"data":result}; a JSONException from that
					// reaches the caller as failure code -1.
					callback.onSuccess(new JSONObject().put("data", object));
				} catch (JSONException e) {
					callback.onFailure(-1, String.valueOf(e));
				}
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				callback.onFailure(errorCode, errorString);
			}
		});
	}

	public void deleteImage(String id, ResponseCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		RequestManager.getInstance(activity).request("deleteImage", params, callback);
	}

	public void setAsHeadImage(String id, ResponseCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		RequestManager.getInstance(activity).request("setHeadImage", params, callback);
	}

	public interface OnFinishListener {
		void onFinish();
	}
}
