/*
 * Exercises the request layer end to end. RequestBuilder builds the JSON, ApiClient sends it, and
 * a ResultCallback subclass hands the parsed bean back to the test, which polls until it arrives.
 * One test also registers on the event bus to check that a reply for an expired token still
 * reaches its caller and also posts a message event. The other test checks the common fields and
 * the sv signature that a signed request carries.
 */
package com.galmeto.bang.framework;

import com.galmeto.bang.AppTestBase;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.LoginResultBean;
import com.galmeto.bang.framework.bean.UserInfoBean;
import com.galmeto.bang.framework.bus.EventBusHelper;
import com.galmeto.bang.framework.bus.EventWrapper;
import com.galmeto.bang.framework.config.ChannelConfig;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.engine.utils.EncodeString;
import com.google.gson.Gson;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The layer every job rests on: replies through ApiClient and ResultCallback, requests. */
public class FrameworkTest extends AppTestBase {
	/**
	 * Message types seen by onEvent. It is filled only while this instance is registered on the
	 * bus, and is read after the request returns.
	 */
	private final List<Integer> events = new ArrayList<>();

	@Subscribe
	public void onEvent(EventWrapper.MessageEvent event) {
		events.add(event.message.getMsgType());
	}

	/**
	 * Sends json and waits up to 10 s until the callback fills box[0]; the one-slot array lets the
	 * anonymous callback hand back its result. Any error fails the test from inside the callback.
	 */
	private static <T extends com.galmeto.bang.framework.bean.BaseBean> T[] request(String json, Class<T> type, T[] box) {
		ApiClient.enqueue(json, new ResultCallback<T>(type) {
			@Override
			protected void onSuccessData(Response<RawResponse> response, T result) {
				box[0] = result;
			}

			@Override
			protected void handleError(Throwable t, int code) {
				throw new AssertionError("request failed: " + code, t);
			}
		});
		// A reply that never arrives fails here after the timeout instead of hanging the test.
		assertTrue(waitUntil(() -> box[0] != null, 10000));
		return box;
	}

	@Test
	public void replyReachesItsCallerAndAnExpiredTokenPostsTheEvent() {
		UserInfoBean user = request(RequestBuilder.getUserInfo(10001), UserInfoBean.class, new UserInfoBean[1])[0];
		assertEquals("00000000", user.getTagCode());
		assertEquals("Lily", user.getNickname());

		EventBusHelper.getInstance().register(this);
		// Installs a login with a token the server rejects as expired, so the next request takes
		// that path.
		SettingManager.getInstance().setLoginResult(
				new Gson().fromJson("{\"userId\":10004,\"token\":\"expired\"}", LoginResultBean.class));
		UserInfoBean reply = request(RequestBuilder.getUserBangPage(0, 20), UserInfoBean.class, new UserInfoBean[1])[0];
		assertEquals("30001005", reply.getTagCode());
		// The expected type only has to be among the events seen, not the only one.
		assertTrue(events.contains(-65496));
		EventBusHelper.getInstance().unregister(this);
	}

	@Test
	public void signedRequestCarriesCommonFieldsAndSv() throws Exception {
		SettingManager.getInstance().setLoginResult(
				new Gson().fromJson("{\"userId\":42,\"token\":\"t\"}", LoginResultBean.class));
		JSONObject json = new JSONObject(RequestBuilder.sendSmsCode("13800000000", 1));
		assertEquals(2, json.getInt("platform"));
		assertEquals(10, json.getInt("a"));
		assertEquals(80070001, json.getInt("FuncTag"));
		assertEquals("13800000000", json.getString("phoneNum"));
		// The channel is parsed to an int and printed again, so a channel of "007" would be
		// expected as "7".
		String c = String.valueOf(Integer.valueOf(ChannelConfig.channel));
		assertEquals(c, json.getString("c"));
		// The signed text lists the keys in case-insensitive alphabetical order, each as key:value
		// with no separators. The userId value is left off the end and passed as EncodeMD5's
		// second argument.
		assertEquals(EncodeString.EncodeMD5("a:10c:" + c + "FuncTag:80070001phoneNum:13800000000platform:2smsType:1token:tuserId:", "42"),
				json.getString("sv"));
	}
}
