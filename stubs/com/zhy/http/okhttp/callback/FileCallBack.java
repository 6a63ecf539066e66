/*
 * Stand-in for okhttputils' file callback (com.zhy.http.okhttp), which no registry serves: it writes the body to
 * dir/fileName and reports the progress, 0..1, on the main thread as it goes.
 */
package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {
	private final String destFileDir;
	private final String destFileName;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public FileCallBack(String destFileDir, String destFileName) {
		this.destFileDir = destFileDir;
		this.destFileName = destFileName;
	}

	@Override
	public File parseNetworkResponse(Response response, final int id) throws Exception {
		final long total = response.body().contentLength();
		File dir = new File(destFileDir);
		dir.mkdirs();
		File file = new File(dir, destFileName);
		byte[] buffer = new byte[8192];
		long sum = 0;
		try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
			for (int len; (len = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, len);
				sum += len;
				final float progress = total > 0 ? sum * 1.0f / total : 0;
				mainHandler.post(() -> inProgress(progress, total, id));
			}
		}
		return file;
	}
}
