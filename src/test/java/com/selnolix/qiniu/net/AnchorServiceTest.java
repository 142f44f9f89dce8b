/*
 * Checks that AnchorService keeps its cached live list, stored in AnchorCacheStore under key 1, in
 * step with room notifications after a first load. loadLiveList fills the cache, then
 * handleLiveStart and updateRoomInfo rewrite single rooms in it. The load must finish before the
 * notifications arrive, which the test ensures by waiting for the callback's result.
 */
package com.selnolix.qiniu.net;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.selnolix.qiniu.db.cache.AnchorCacheStore;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.testing.LiveBackend;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The cached live list, which the Live tab shows first: kept from the last list, and changed by the
 * room notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class AnchorServiceTest {
	@Rule
	public LiveBackend backend = new LiveBackend();

	@Test
	public void theCachedListTakesTheRoomsNotifiedStateAndInfo() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AnchorService service = AnchorService.getInstance(context);
		// A one-slot array lets the anonymous callback hand its result out, and waitFor polls that
		// slot.
		Object[] rooms = new Object[1];
		service.loadLiveList(new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				rooms[0] = object;
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
			}
		});
		waitFor(() -> rooms[0] != null);
		// The server's list has three rooms, and the index checks below rely on that order.
		assertEquals(3, ((List<?>) rooms[0]).size());

		// Room 2 goes live with state 3.
		service.handleLiveStart(2, 3);
		// updateRoomInfo takes the whole room as JSON: here room 3 as a guest (uin 0) gets it,
		// with only its theme replaced.
		service.updateRoomInfo(3, backend.room(0, 3).put("theme", "午后复盘").toString());
		// Room 9 is not among the three rooms, so the size staying at 3 shows that a notice for an
		// unknown room adds nothing.
		service.handleLiveStart(9, 3);
		List<LiveInfo> cached = LiveInfo.parseList(new AnchorCacheStore(context).load(1L));
		assertEquals(3, cached.size());
		// Room 1 keeps its listed state, so only the notified room changed.
		assertEquals(1, cached.get(0).getLiveState());
		assertEquals(3, cached.get(1).getLiveState());
		assertEquals("午后复盘", cached.get(2).getTheme());
	}
}
