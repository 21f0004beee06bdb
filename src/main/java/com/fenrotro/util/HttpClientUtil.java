/*
 * Sends a form-encoded POST with Commons HttpClient and returns the reply body as a String.
 */
package com.fenrotro.util;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * HTTP 请求
 */
public class HttpClientUtil {

	// 表单方式 POST 请求，返回应答内容
	public static String post(String url, NameValuePair[] params, String charset)
			throws HttpException, IOException {
		HttpClient client = new HttpClient();
		// Each call builds its own client, which waits up to 15 s to connect and 30 s between
		// reads; exceeding either limit surfaces as an IOException to the caller.
		client.getHttpConnectionManager().getParams().setConnectionTimeout(15000);
		client.getHttpConnectionManager().getParams().setSoTimeout(30000);
		PostMethod post = new PostMethod(url);
		post.getParams().setContentCharset(charset);
		post.setRequestBody(params);
		try {
			client.executeMethod(post);
			// The body is decoded with the same charset used to encode the request.
			return new String(post.getResponseBody(), charset);
		} finally {
			// Runs even when executeMethod throws, so the connection is released on every path.
			post.releaseConnection();
		}
	}
}
