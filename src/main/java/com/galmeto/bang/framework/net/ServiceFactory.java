/*
 * Builds a Retrofit ApiService for a base URL with three parts: the plain-text converter, an
 * OkHttp client that logs full request and response bodies to the "net" logger at info level, and
 * a main-thread callback executor. Each call builds all of this anew; nothing is cached.
 */
package com.galmeto.bang.framework.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class ServiceFactory {
	private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger("net");

	public static ApiService createService(String serverUrl) {
		Retrofit.Builder builder = new Retrofit.Builder();
		// Retrofit rejects a base URL whose path does not end in "/", and resolves "entrance"
		// relative to it.
		builder.baseUrl(serverUrl);
		builder.addConverterFactory(new PlainTextConverterFactory());
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
			@Override
			public void log(String message) {
				log.info(message);
			}
		});
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		builder.client(new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build());
		// Callbacks run on the main thread, as Retrofit's own Android platform runs them.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		builder.callbackExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				mainHandler.post(command);
			}
		});
		return builder.build().create(ApiService.class);
	}
}
