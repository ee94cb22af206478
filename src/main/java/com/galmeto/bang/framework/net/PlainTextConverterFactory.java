/*
 * Retrofit converter factory that ignores the declared type. Request bodies must be byte arrays,
 * sent as UTF-8 text/plain, and each response body is read whole into a RawResponse.
 * ServiceFactory registers it as its only converter factory.
 */
package com.galmeto.bang.framework.net;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class PlainTextConverterFactory extends Converter.Factory {
	public static final MediaType TEXT_PLAIN_TYPE = MediaType.parse("text/plain; charset=UTF-8");

	public PlainTextConverterFactory() {
	}

	@Override
	public Converter<?, RequestBody > requestBodyConverter(Type type,
												  Annotation[] annotations,
												  Annotation[] parameterAnnotations,
												  Retrofit retrofit) {
		return new RequestBodyConverter<>();
	}

	@Override
	public Converter<ResponseBody, ?> responseBodyConverter(Type type,
												  Annotation[] annotations,
												  Retrofit retrofit) {
		// Returns the same converter whatever type is asked for, so it works only when the
		// declared type is RawResponse, as in ApiService.
		return new ResponseBodyConverter<>();
	}

	private final class RequestBodyConverter<T> implements Converter<T, RequestBody > {

		@Override
		public RequestBody  convert(T value) throws IOException {
			return encodeBody(value);
		}

		public RequestBody  encodeBody(T value) throws IOException {
			// The value must be a byte[]; any other @Body type fails this cast with
			// ClassCastException.
			return RequestBody.create(TEXT_PLAIN_TYPE, (byte[]) value);
		}
	}

	private final class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
		@Override
		public T convert(ResponseBody value) throws IOException {
			return decodeBody(value);
		}

		public T decodeBody(ResponseBody value) throws IOException {
			RawResponse responseData = new RawResponse();
			// bytes() reads the entire body into memory; the unchecked cast relies on the caller
			// expecting RawResponse.
			responseData.data = value.bytes();
			return (T) responseData;
		}
	}
}
