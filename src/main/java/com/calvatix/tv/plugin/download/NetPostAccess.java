package com.calvatix.tv.plugin.download;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 服务器接口访问
 */
public class NetPostAccess {

	public static class NetResponse {
		public int mResponseCode;
		/** The body, read only for HTTP 200; null otherwise. */
		public StringBuilder mContent;
	}

	/**
	 * GET url?params. Returns the status code and body, or null when the server cannot be
	 * reached or the connection fails.
	 */
	public NetResponse getToGetResponse(String url, String params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url + "?" + params).openConnection();
			connection.setConnectTimeout(5 * 1000);
			connection.setReadTimeout(5 * 1000);
			NetResponse response = new NetResponse();
			response.mResponseCode = connection.getResponseCode();
			if (response.mResponseCode == HttpURLConnection.HTTP_OK) {
				response.mContent = new StringBuilder();
				Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
				char[] buffer = new char[1024];
				int count;
				while ((count = reader.read(buffer)) != -1) {
					response.mContent.append(buffer, 0, count);
				}
				reader.close();
			}
			return response;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
