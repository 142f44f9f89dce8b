package com.selnolix.qiniu.util;

/**
 * 服务器地址. Every address comes from one setting, the system property {@code qiniu.server}
 * ("host:port" of the HTTP back end, default this machine's localhost:8080); the IM socket listens
 * on the next port.
 */
public class ErrorUtil {

	public static String serverHost;
	public static int serverPort;
	public static String baseUrl;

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
	}
}
