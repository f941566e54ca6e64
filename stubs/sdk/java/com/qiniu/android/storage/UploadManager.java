/*
 * Stand-in for the upload SDK's UploadManager. The served SDK can't be used here (its default
 * configuration resolves names through a fixed public DNS address). put sends the file with its key
 * and token as a multipart form to the upload host, off the main thread, and calls the handler on
 * the main thread with the key, whether the file was stored, and the reply's JSON.
 */
package com.qiniu.android.storage;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

public class UploadManager {

	private static final String UPLOAD_HOST = "http://upload.qiniu.com/";

	/**
	 * options is never read, unlike the real SDK, which applies its params, MIME type, progress
	 * and cancellation; nor does this stub switch to chunked, resumable upload for large files as
	 * the real one does.
	 */
	public void put(String filePath, final String key, String token, final UpCompletionHandler handler,
			UploadOptions options) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("key", key);
		try {
			params.put("file", new File(filePath));
		} catch (FileNotFoundException e) {
			handler.complete(key, new ResponseInfo(-1, "file not found: " + filePath), null);
			return;
		}
		new AsyncHttpClient().post(UPLOAD_HOST, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				JSONObject json = parse(responseBody);
				String error = json == null ? "bad response" : json.optString("error", null);
				handler.complete(key, new ResponseInfo(statusCode, error), json);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				JSONObject json = parse(responseBody);
				String error = json != null ? json.optString("error", e.getMessage()) : e.getMessage();
				handler.complete(key, new ResponseInfo(statusCode, error), json);
			}
		});
	}

	private static JSONObject parse(byte[] body) {
		if (body == null || body.length == 0) {
			return null;
		}
		try {
			return new JSONObject(new String(body));
		} catch (JSONException e) {
			return null;
		}
	}
}
