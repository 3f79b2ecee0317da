/*
 * Turns a possibly null response stream, error code and message into a result.
 */
package app.net.http;

import app.geo.client.ErrorCode;

import java.io.InputStream;

public interface ResponseParser {
	Object parse(InputStream is, ErrorCode errorCode, String message);
}
