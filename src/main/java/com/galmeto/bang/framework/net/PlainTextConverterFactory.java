package com.galmeto.bang.framework.net;

import b.aa;
import b.ac;
import b.u;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Registered for every type: both factory methods ignore type and annotations and never return
 * null, so converter factories added after this one are never consulted.
 */
public class PlainTextConverterFactory extends Converter.Factory {
	public static final u TEXT_PLAIN_TYPE = u.a("text/plain; charset=UTF-8");

	public PlainTextConverterFactory() {
	}

	@Override
	public Converter<?, aa > requestBodyConverter(Type type,
												  Annotation[] annotations,
												  Annotation[] parameterAnnotations,
												  Retrofit retrofit) {
		return new RequestBodyConverter<>();
	}

	@Override
	public Converter<ac, ?> responseBodyConverter(Type type,
												  Annotation[] annotations,
												  Retrofit retrofit) {
		return new ResponseBodyConverter<>();
	}

	private final class RequestBodyConverter<T> implements Converter<T, aa > {

		@Override
		public aa  convert(T value) throws IOException {
			return encodeBody(value);
		}

		public aa  encodeBody(T value) throws IOException {
			// The value must already be a byte[]; any other body type fails here with
			// ClassCastException. The bytes are sent unchanged, labelled with TEXT_PLAIN_TYPE.
			return aa.create(TEXT_PLAIN_TYPE, (byte[]) value);
		}
	}

	private final class ResponseBodyConverter<T> implements Converter<ac, T> {
		@Override
		public T convert(ac value) throws IOException {
			return decodeBody(value);
		}

		public T decodeBody(ac value) throws IOException {
			// Always yields a RawResponse, whatever T is, so service methods must declare
			// RawResponse. The whole body is read into memory.
			RawResponse responseData = new RawResponse();
			responseData.data = value.bytes();
			return (T) responseData;
		}
	}
}
