package com.selnolix.qiniu.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.UserUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 请求管理: sends the app's calls to the back end's HTTP API and the data syncs.
 * A call is a POST of form parameters to {@code baseUrl/api/<name>}, with the user's uin and token
 * added; the answer is {"code":0,"msg":"ok","data":...}, and data reaches the callback on the main
 * thread.
 */
public class RequestManager {
	private static final String TAG = RequestManager.class.getSimpleName();
	private static RequestManager instance;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	/** Syncs go one at a time, in order, so that an older upload never reaches the back end after a newer one. */
	private final ExecutorService syncs = Executors.newSingleThreadExecutor();

	private RequestManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized RequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new RequestManager(context);
		}
		return instance;
	}

	/** The params of a call from name and value pairs; each value is sent as its string. */
	public static Map<String, String> params(Object... pairs) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return params;
	}

	/**
	 * 同步: uploads what the request built from the local data and applies the server's answer to it.
	 */
	public void send(final SyncRequest request, final ResponseCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("types", String.valueOf(request.getTypes()));
		params.put("values", request.getValues().toString());
		request("sync", params, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				request.apply((JSONObject) object);
				if (callback != null) {
					callback.onSuccess(object);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				if (callback != null) {
					callback.onFailure(errorCode, errorString);
				}
			}
		});
	}

	/**
	 * Another user's data set of the sync call (4096: the favourite stocks, answered as {"codes":[...]}), delivered
	 * as an ArrayList of the codes.
	 */
	public void requestUserFavorites(int type, long uin, final ResponseCallback callback) {
		request("userFavorites", params("types", type, "userUin", uin), new CodesCallback(callback));
	}

	/**
	 * Converts the answer before the caller gets it; a conversion that fails is a failure (-1).
	 */
	public abstract static class Converter implements ResponseCallback {
		private final ResponseCallback callback;

		public Converter(ResponseCallback callback) {
			this.callback = callback;
		}

		protected abstract Object convert(JSONObject data) throws Exception;

		@Override
		public void onSuccess(Object object) {
			Object result;
			try {
				result = convert((JSONObject) object);
			} catch (Exception e) {
				callback.onFailure(-1, String.valueOf(e));
				return;
			}
			callback.onSuccess(result);
		}

		@Override
		public void onFailure(int errorCode, String errorString) {
			callback.onFailure(errorCode, errorString);
		}
	}

	/** Delivers an answer {"codes":[...]} as an ArrayList of the codes. */
	public static class CodesCallback extends Converter {

		public CodesCallback(ResponseCallback callback) {
			super(callback);
		}

		@Override
		protected Object convert(JSONObject data) {
			ArrayList<String> codes = new ArrayList<String>();
			JSONArray array = data.optJSONArray("codes");
			for (int i = 0; array != null && i < array.length(); i++) {
				codes.add(array.optString(i));
			}
			return codes;
		}
	}

	/**
	 * Calls {@code name} on the back end in the background.
	 */
	public void request(final String name, final Map<String, String> params, final ResponseCallback callback) {
		(name.equals("sync") ? syncs : executor).execute(new Runnable() {
			@Override
			public void run() {
				int code;
				String msg;
				Object data = null;
				try {
					JSONObject answer = new JSONObject(post(name, params));
					code = answer.getInt("code");
					msg = answer.optString("msg");
					data = answer.opt("data");
				} catch (Exception e) {
					Logger2.error(TAG, name + " failed: " + e);
					code = -1;
					msg = "网络不给力，请稍后重试";
				}
				deliver(callback, code, msg, data);
			}
		});
	}

	private void deliver(final ResponseCallback callback, final int code, final String msg, final Object data) {
		if (callback == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (code == 0) {
					callback.onSuccess(data);
				} else {
					callback.onFailure(code, msg);
				}
			}
		});
	}

	private String post(String name, Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		body.append("uin=").append(URLEncoder.encode(UserUtil.getUin(context), "UTF-8"));
		body.append("&token=").append(URLEncoder.encode(UserUtil.getUserToken(context), "UTF-8"));
		for (Map.Entry<String, String> param : params.entrySet()) {
			body.append('&').append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(ErrorUtil.baseUrl + "/api/" + name).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
