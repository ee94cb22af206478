package com.galmeto.bang.framework.net;

import b.w;

import retrofit2.Retrofit;

public class ServiceFactory {
	private static final org.b.b_2 log = org.b.c_2.a("net");

	public static ApiService createService(String serverUrl) {
		Retrofit.Builder builder = new Retrofit.Builder();
		// Retrofit rejects a base URL that does not end in "/", so serverUrl must end with one.
		builder.baseUrl(serverUrl);
		builder.addConverterFactory(new PlainTextConverterFactory());
		// Every message handed to this callback goes to the "net" logger.
		b.b.a_2 loggingInterceptor = new b.b.a_2(new b.b.a_2.b_2() {
			@Override
			public void a(String message) {
				log.b(message);
			}
		});
		loggingInterceptor.a(b.b.a_2.a_3.BODY);
		builder.client(new w.a_2().a(loggingInterceptor).a());
		return builder.build().create(ApiService.class);
	}
}
