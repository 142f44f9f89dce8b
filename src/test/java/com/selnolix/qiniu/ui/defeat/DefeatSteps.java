package com.selnolix.qiniu.ui.defeat;

import static org.junit.Assert.assertTrue;

import com.selnolix.qiniu.net.DefeatClient;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.testing.Backend;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

/**
 * Challenges made, joined and bet on through the app's DefeatClient, as the user last logged in.
 */
class DefeatSteps {
	/** The answer of the last call: its data, or the refusal's code. */
	static Object answer;
	static boolean failed;

	static DefeatClient client() {
		return DefeatClient.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Makes a call and waits for its answer; returns whether it succeeded. */
	static boolean call(Consumer<ResponseCallback> request) throws InterruptedException {
		final boolean[] done = {false};
		request.accept(new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				answer = object;
				failed = false;
				done[0] = true;
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				answer = errorCode;
				failed = true;
				done[0] = true;
			}
		});
		Backend.waitFor(() -> done[0]);
		return !failed;
	}

	/** Logs a new user in and lets him start a challenge; returns its id. */
	static long create(Backend backend, String phone, String code, int money) throws Exception {
		backend.logIn(phone);
		assertTrue(call(c -> client().createDefeat(code, String.valueOf(money), "看好" + code, c)));
		return ((JSONObject) answer).getLong("data");
	}

	/** Logs a new user in and lets him take up the challenge. */
	static void join(Backend backend, String phone, long id, String code) throws Exception {
		backend.logIn(phone);
		assertTrue(call(c -> client().joinDefeat(code, "我来应战", id, c)));
	}

	/** Logs a new user in and lets him bet on a side (true: the fighter's). */
	static void bet(Backend backend, String phone, long id, boolean fighter, int money, String comment)
			throws Exception {
		backend.logIn(phone);
		assertTrue(call(c -> client().placeBet(id, comment, String.valueOf(money), fighter, c)));
	}
}
