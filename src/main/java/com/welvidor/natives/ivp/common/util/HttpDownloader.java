/*
 * Downloads a URL to a local file on the shared OkHttpClient, and returns the file through a
 * ValueCallback. If the file already exists, the callback runs at once on the caller's thread.
 * Otherwise OkHttp runs it later on its own background thread.
 */
package com.welvidor.natives.ivp.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import callback.ValueCallback;

public class HttpDownloader {
	static OkHttpClient client;

	/**
	 * 单例的OKHttp
	 * 
	 * @return client
	 */
	public static OkHttpClient getClient() {
		// Created on the first call and reused for every later download.
		if (client == null) {
			client = new OkHttpClient();// 创建OkHttpClient对象。
		}
		return client;
	}

	private static final String TAG = "HttpUtils";

	/**
	 * download
	 */
	public static void download(String url, final String filePath, final ValueCallback<File> callback) {
		final File file = new File(filePath);
		//文件存在直接返回，否则下载
		if (file.exists()) {
			callback.onValue(file);
			return;
		}
		//构造Request
		final Request request = new Request.Builder().url(url).build();
		//开始下载
		Call call = getClient().newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Logger2.error(TAG, e.toString());
				callback.onError(e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				InputStream is = null;
				byte[] buf = new byte[2048];
				FileOutputStream fos = null;
				try {
					// contentLength is -1 when the server sends no length.
					Logger2.error(TAG, "total------>" + response.body().contentLength());
					long total = 0;
					is = response.body().byteStream();
					fos = new FileOutputStream(file);
					// The body is copied in 2048-byte chunks, and the running total is logged
					// after each chunk.
					while (true) {
						int len = is.read(buf);
						if (len == -1) {
							break;
						}
						fos.write(buf, 0, len);
						total += len;
						Logger2.error(TAG, "current------>" + total);
					}
					fos.flush();
					// The callback runs after the flush but before the streams are closed in
					// finally.
					callback.onValue(file);
				} catch (IOException e) {
					Logger2.error(TAG, e.toString());
					callback.onError(e.getMessage());
				} finally {
					try {
						if (is != null)
							is.close();
						if (fos != null)
							fos.close();
					} catch (IOException e) {
						Logger2.error(TAG, e.toString());
					}

				}
			}
		});
	}

}
