/*
 * Performs plain HttpURLConnection transfers: downloading a URL into a local file, and posting a
 * byte body with custom headers to get back a ResponseVo. doPost relies on addBodyIfExists to send
 * the body and on getResponseBody to read a successful reply.
 */
package com.quatalio.app.android.timelyInfo.config;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpRequest {

	private final static String TAG = "FileManager_config_HttpRequest";

	/**
	 * Returns the saved file's path, or null on any failure. The connection is opened before any
	 * directory or file is touched, so an unreachable URL leaves the disk unchanged. localPath is
	 * parentPath and fileName joined as they are, so parentPath needs a trailing separator.
	 */
	public static String downLoadFile(String urlString, String fileName,
			String parentPath) {
		FileOutputStream fileOutputStream = null;
		InputStream inputStream = null;
		Log.i(TAG, "开始下载文件，url=" + urlString);
		try {
			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			// Only connecting is limited, to 2.5 seconds; reads keep the connection's default
			// timeout.
			connection.setConnectTimeout(2500);
			connection.setDoInput(true);
			inputStream = connection.getInputStream();
			File parentFile = new File(parentPath);
			if (!parentFile.exists()) {
				boolean isCreate = new File(parentPath).mkdirs();
				Log.i(TAG, "创建文件是否成功：" + isCreate);
			}
			String localPath = parentPath + fileName;
			File localFile = new File(localPath);
			// Deleting first makes the download replace any old file.
			if (localFile.exists()) {
				boolean isDelete = localFile.delete();
				Log.i(TAG, "创建文件是否删除成功：" + isDelete);
			}
			fileOutputStream = new FileOutputStream(localFile);
			byte[] bytes = new byte[1024];
			int length;
			while ((length = inputStream.read(bytes)) != -1) {
				fileOutputStream.write(bytes, 0, length);
			}
			Log.i(TAG, "文件下载完成");
			boolean isExists = new File(localPath).exists();
			return isExists ? localPath : null;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return null;
	}

	/**
	 * Connect and read each time out after 25 seconds. Only a 200 response has its body read and
	 * decoded as UTF-8; other codes return a ResponseVo with null data.
	 */
	public static ResponseVo doPost(String url, Map<String, String> headers,
			byte[] body) throws Exception {
		URL url2 = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) url2
				.openConnection();
		connection.setConnectTimeout(25000);
		connection.setReadTimeout(25000);
		connection.setUseCaches(false);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");
		if (headers != null) {
			for (String name : headers.keySet()) {
				connection.addRequestProperty(name, headers.get(name));
			}
		}
		addBodyIfExists(connection, body);

		// getResponseCode sends the request; -1 means the reply was not valid HTTP.
		int responseCode = connection.getResponseCode();
		if (responseCode == -1) {
			throw new IOException(
					"Could not retrieve response code from HttpUrlConnection.");
		}
		byte[] responseBody = null;
		if (responseCode == HttpURLConnection.HTTP_OK) {
			InputStream inputStream = connection.getInputStream();
			responseBody = getResponseBody(inputStream);
			if (responseBody != null) {
				Log.i(TAG, "responseBody=" + new String(responseBody, "UTF-8"));
				return new ResponseVo(responseCode, new String(responseBody,
						"UTF-8"));
			}
		}
		return new ResponseVo(responseCode);
	}

	/**
	 * setDoOutput must be set before getOutputStream is called; a null body sends no request body.
	 */
	private static void addBodyIfExists(HttpURLConnection connection,
			byte[] body) throws IOException {
		if (body != null) {
			connection.setDoOutput(true);
			DataOutputStream out = new DataOutputStream(
					connection.getOutputStream());
			out.write(body);
			out.close();
		}
	}

	/**
	 * Copies the stream to its end in 1024-byte chunks and closes it.
	 */
	private static byte[] getResponseBody(InputStream inputStream)
			throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int length = -1;
		while ((length = inputStream.read(b)) != -1) {
			bytes.write(b, 0, length);
		}
		bytes.close();
		inputStream.close();

		return bytes.toByteArray();
	}
}
