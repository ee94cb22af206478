/*
 * Sends a request by building an ApiService for a base URL, calling its entrance endpoint with the
 * parameter and enqueuing the call asynchronously. enqueue fixes the URL to Endpoint.HTTP_SERVER.
 */
package com.galmeto.bang.framework.net;

import com.galmeto.bang.framework.config.Endpoint;

import retrofit2.Call;

public class ApiClient {
	private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger("net");

	private static Call<RawResponse> createCall(String url, String parameter) {
		// Every request builds a new Retrofit service and OkHttpClient through ServiceFactory.
		return ServiceFactory.createService(url).fetchEntrance(parameter);
	}

	public static void enqueue(String parameter, ResultCallback<?> callback) {
		enqueueWithServer(Endpoint.HTTP_SERVER.getUrl(), parameter, callback);
	}

	public static void enqueueWithServer(String url, String parameter, ResultCallback<?> callback) {
		createCall(url, parameter).enqueue(callback);
	}
}
