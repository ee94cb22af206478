/*
 * Single GET endpoint, "entrance", resolved against the base URL, with the parameter sent as a
 * query value and the body returned as RawResponse.
 */
package com.galmeto.bang.framework.net;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {
	@GET("entrance")
	Call<RawResponse> fetchEntrance(@Query("parameter") String parameter);
}
