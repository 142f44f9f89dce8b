package com.selnolix.qiniu.util;

import android.content.Context;

/**
 * 服务器地址. Every address comes from one setting, the system property {@code qiniu.server}
 * ("host:port" of the HTTP back end, default this machine's localhost:8080); the IM socket listens
 * on the next port, and live streams go through RTMP on the port after that. Also the toast for a failed
 * request and the quotes' refresh interval.
 */
public class ErrorUtil {

	public static String serverHost;
	public static int serverPort;
	public static String baseUrl;
	/** An anchor pushes his live stream to this prefix followed by the stream's id. */
	public static String STREAM_URL_PREFIX;
	/** A viewer plays a live stream from this prefix followed by the stream's play path. */
	public static String PLAY_URL_PREFIX;
	public static String PROTOCOL_URL;
	public static String COMBINATION_INTRODUCE_URL;

	private static final long REFRESH_INTERVAL = 5000L;

	static {
		setServer(System.getProperty("qiniu.server", "localhost:8080"));
	}

	/**
	 * Points every server address at {@code host:port}.
	 */
	public static void setServer(String address) {
		int colon = address.lastIndexOf(':');
		serverHost = address.substring(0, colon);
		int httpPort = Integer.parseInt(address.substring(colon + 1));
		serverPort = httpPort + 1;
		baseUrl = "http://" + serverHost + ":" + httpPort;
		STREAM_URL_PREFIX = "rtmp://" + serverHost + ":" + (httpPort + 2) + "/live/";
		PLAY_URL_PREFIX = "rtmp://" + serverHost + ":" + (httpPort + 2) + "/live/";
		PROTOCOL_URL = baseUrl + "/ExampleApp/html/protocol.html";
		COMBINATION_INTRODUCE_URL = baseUrl + "/ExampleApp/html/combination.html";
	}

	/**
	 * Shows why a request failed: -1 when the server could not be reached, else the server's code.
	 */
	public static void showError(Context context, int errorCode) {
		if (errorCode == -1) {
			ToastUtil.show(context, "网络不给力，请稍后重试");
		} else {
			ToastUtil.show(context, "系统繁忙，请稍后再试");
		}
	}

	/**
	 * Milliseconds between two refreshes of the quotes on screen.
	 */
	public static long getRefreshInterval() {
		return REFRESH_INTERVAL;
	}
}
