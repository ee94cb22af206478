/*
 * Turns a RawResponse into an instance of the bean class given to the constructor by running Gson
 * on the body text. On success it runs the TagCode check, then onSuccess, which logs and passes
 * the bean to the typed onSuccessData overload that subclasses override. Every failure ends in
 * handleError. onResponse and onFailureHandled are final, so BaseCallback's routing always
 * applies.
 */
package com.galmeto.bang.framework.net;

import com.galmeto.bang.framework.bean.BaseBean;
import com.galmeto.bang.framework.util.CommonUtil;

import retrofit2.Call;
import retrofit2.Response;

public abstract class ResultCallback<T extends BaseBean> extends BaseCallback {
	private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger("net");
	private Class beanClass;

	@Override
	protected void onSuccessData(Response response, Object result) {
		// A TagCode of "30001005" posts event -65496 first; onSuccess still runs afterwards with
		// the same result.
		if (isTokenExpired((T) result)) {
			CommonUtil.postMessageEvent(-65496);
		}
		onSuccess(response, (T) result);
	}

	@Override
	protected Object parseResponse(Response response) throws Exception {
		return parseBody(response);
	}

	public ResultCallback(Class<? extends BaseBean> beanClass) {
		this.beanClass = beanClass;
	}

	protected void onSuccess(Response<RawResponse> response, T result) {
		log.debug("onSuccess:responseData = {}", result);
		// Overload resolution picks the more specific (Response<RawResponse>, T) method below, not
		// the Object one above, so this call does not loop back into the token check.
		onSuccessData(response, result);
	}

	private boolean isTokenExpired(T result) {
		boolean isTokenExpired = String.valueOf(30001005).equals(result.getTagCode());
		return isTokenExpired;
	}

	@Override
	public final void onResponse(Call call, Response response) {
		super.onResponse(call, response);
	}

	protected T parseBody(Response<RawResponse> htppResponse) throws Exception {
		byte[] data = htppResponse.body().data;
		// A null or empty body throws here, and BaseCallback routes that to handleError with the
		// HTTP status, e.g. 200.
		if (data == null || data.length == 0) {
			throw new Exception("data = " + data);
		}
		com.google.gson.Gson gson = new com.google.gson.Gson();
		T result = (T) gson.fromJson(new String(data), beanClass);
		return result;
	}

	@Override
	public final void onFailureHandled(Call call, Throwable t, int code) {
		super.onFailureHandled(call, t, code);
		// code is -1 for transport failures and the HTTP status otherwise, including 200 when
		// parsing failed.
		handleError(t, code);
	}

	protected void onSuccessData(Response<RawResponse> response, T responseData) {
	}

	protected abstract void handleError(Throwable t, int code);


}
