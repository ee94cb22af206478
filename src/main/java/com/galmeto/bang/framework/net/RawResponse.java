/*
 * Holds raw response body bytes, filled by PlainTextConverterFactory and decoded by
 * ResultCallback.parseBody.
 */
package com.galmeto.bang.framework.net;

public class RawResponse {
	public byte[] data;
}
