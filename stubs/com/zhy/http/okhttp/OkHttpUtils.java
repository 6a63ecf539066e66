/*
 * Stand-in for okhttputils (com.zhy.http.okhttp), which no registry serves. It hands the requests to okhttp3 and
 * runs every callback on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
	private static OkHttpUtils instance;
	private final OkHttpClient client = new OkHttpClient();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized OkHttpUtils getInstance() {
		if (instance == null) {
			instance = new OkHttpUtils();
		}
		return instance;
	}

	public static GetBuilder get() {
		return new GetBuilder();
	}

	public void cancelTag(Object tag) {
		for (Call call : client.dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) call.cancel();
		}
		for (Call call : client.dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) call.cancel();
		}
	}

	public static class GetBuilder {
		private final Request.Builder request = new Request.Builder();

		public GetBuilder tag(Object tag) {
			request.tag(tag);
			return this;
		}

		public GetBuilder url(String url) {
			request.url(url);
			return this;
		}

		public GetBuilder build() {
			return this;
		}

		public <T> void execute(final Callback<T> callback) {
			final OkHttpUtils utils = getInstance();
			utils.client.newCall(request.build()).enqueue(new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					fail(call, e);
				}

				@Override
				public void onResponse(Call call, Response response) {
					try (Response body = response) {
						if (!body.isSuccessful()) {
							// okhttputils words this error otherwise; the code 500 toast text
							// matches only this stub.
							throw new IOException("request failed with code " + body.code());
						}
						final T result = callback.parseNetworkResponse(body, 0);
						utils.mainHandler.post(() -> {
							callback.onResponse(result, 0);
							callback.onAfter(0);
						});
					} catch (Exception e) {
						fail(call, e);
					}
				}

				private void fail(Call call, Exception e) {
					// okhttputils still calls onError and onAfter for a cancelled call; this stub
					// calls neither.
					if (!call.isCanceled()) {
						utils.mainHandler.post(() -> {
							callback.onError(call, e, 0);
							callback.onAfter(0);
						});
					}
				}
			});
		}
	}
}
