/*
 * Downloads an image over HTTP and decodes it to a Bitmap, with stopNetAccess as a cooperative
 * cancel. The volatile flag is checked before the request and between each blocking step, so a
 * stop from another thread skips the next step but does not interrupt one already under way. A
 * stopped, failed or undecodable request yields null.
 */
package com.calvatix.tv.plugin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 图片网络访问load
 * 
 */
public class NetImageAccess implements INetBase{

	private static final String TAG = "NetImageAccess";
	
	/**
	 * Volatile so that a stop set by another thread is seen here; it is never reset, so after a
	 * stop every later call returns null.
	 */
	protected volatile boolean mStop = false;
	
	public Bitmap getImage(String url) {
		Bitmap bitmap = null;
		if (!mStop) {
			if (TextUtils.isEmpty(url)) {
				// This is only thrown while not stopped; a null or empty URL counts as empty.
				throw new IllegalArgumentException(
						"can not use empty url to request!");
			}
			HttpURLConnection connection = null;
			boolean getInputStream = false;
			OutputStream os = null;
			boolean readData = false;
			BufferedReader br = null;
			try {
				URL myUrl = new URL(url);
				connection = (HttpURLConnection) myUrl.openConnection();
				// Connecting and reading each time out after five seconds.
				connection.setConnectTimeout(5 * 1000);
				connection.setReadTimeout(5 * 1000);
				if (!mStop) {
					// This call sends the request; the code is only logged, and an error status
					// makes getInputStream throw, which ends in a null result.
					int responseCode = connection.getResponseCode();
					Log.v(TAG, "get response code " + responseCode);
					if (!mStop) {
						long time = System.currentTimeMillis();
						InputStream is = connection.getInputStream();
						Log.v(TAG, "get inputstream use time " + (System.currentTimeMillis() - time));
						if (!mStop) {
							long date = System.currentTimeMillis();
							bitmap = BitmapFactory.decodeStream(is);
							Log.v(TAG, "decode use time " + (System.currentTimeMillis() - date));
						}
					}
					
				}
			} catch (MalformedURLException e) {
				// A malformed URL falls through to the final return, which gives null because
				// bitmap is still unset.
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e ) {
				e.printStackTrace();
				return null;
			}catch (OutOfMemoryError error) {
				error.printStackTrace();
				return null;
			}finally {
				if (readData) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (getInputStream) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Runs on every path, including the early returns, so the connection is released.
				if (null != connection) {
					connection.disconnect();
				}
			}
		}
		// decodeStream returns null for data it cannot decode, so null here also covers a
		// non-image response.
		return bitmap;
	}
	
	@Override
	public void stopNetAccess() {
		mStop = true;
	}


	
}
