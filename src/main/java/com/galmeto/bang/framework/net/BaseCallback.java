/*
 * Splits Retrofit's outcome into two paths: a successful status is parsed by the subclass and
 * passed to onSuccessData, and everything else reaches onFailureHandled.
 */
package com.galmeto.bang.framework.net;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCallback<T> implements Callback<RawResponse> {
	private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger("net");

	@Override
	public void onResponse(Call<RawResponse> call, Response<RawResponse> response) {
		// Non-2xx statuses never reach parseResponse; e.g. a 404 becomes IOException("code = 404")
		// with code 404.
		if (!response.isSuccessful()) {
			onFailureHandled(call, new IOException("code = " + response.code()), response.code());
		} else {
			// An exception from parseResponse or from onSuccessData itself goes to
			// onFailureHandled with the HTTP status, so a 200 can still end as a failure.
			try {
				T result = parseResponse(response);
				onSuccessData(response, result);
				log.info("onSuccess");
			} catch (Exception e) {
				onFailureHandled(call, e, response.code());
			}
		}
	}

	@Override
	public void onFailure(Call<RawResponse> call, Throwable t) {
		// Transport failures have no HTTP status, so -1 is passed.
		onFailureHandled(call, t, -1);
	}

	protected abstract T parseResponse(Response<RawResponse> htppResponse) throws Exception;

	protected void onSuccessData(Response<RawResponse> response, T result) {
	}

	protected void onFailureHandled(Call<RawResponse> call, Throwable t, int code) {
		log.debug("onFailure:interface = ", t);
	}
}
