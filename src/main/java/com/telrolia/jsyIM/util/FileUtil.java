/*
 * Returns a URL's last path segment; the query and fragment are not included.
 */
package com.telrolia.jsyIM.util;

import android.net.Uri;

public class FileUtil {
	/** 从URL获取文件名 */
	public static String getFileNameFromUrl(String url) {
		return Uri.parse(url).getLastPathSegment();
	}
}
