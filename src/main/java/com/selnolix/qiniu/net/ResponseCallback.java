package com.selnolix.qiniu.net;

/**
 * 请求回调, always called on the main thread.
 */
public interface ResponseCallback {

	/**
	 * @param object the answer's data: a JSONObject or JSONArray, or the model a client built from it
	 */
	void onSuccess(Object object);

	/**
	 * @param errorCode the server's error code, or -1 when the server could not be reached
	 */
	void onFailure(int errorCode, String errorString);
}
