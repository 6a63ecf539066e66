/*
 * Returns the internal cache directory of the given context.
 */
package com.telrolia.jsyIM.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {
	/** 应用缓存目录 */
	public static File getCacheDirectory(Context context) {
		return context.getCacheDir();
	}
}
