/*
 * Part of the back-end stand-in (not the app): a refused request, answered with its code and message.
 */
package qiniu.standin;

public class ApiError extends Exception {
	final int code;

	public ApiError(int code, String message) {
		super(message);
		this.code = code;
	}
}
