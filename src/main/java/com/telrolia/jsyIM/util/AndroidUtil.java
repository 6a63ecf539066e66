/*
 * Static helpers over PackageManager: whether a package is present, whether an intent has an
 * activity to handle it, and opening the installer on an APK file.
 */
package com.telrolia.jsyIM.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.FileProvider;

import java.io.File;

public class AndroidUtil {
	/** 应用是否已安装 */
	public static boolean isPackageExist(Context context, String pkgName) {
		try {
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 是否有Activity响应该Intent */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		// MATCH_DEFAULT_ONLY counts only activities with CATEGORY_DEFAULT, which are the ones
		// startActivity would pick for an implicit intent.
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/** 安装APK */
	public static void installAPK(Context context, String authority, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(FileProvider.getUriForFile(context, authority, new File(path)), "application/vnd.android.package-archive");
		// The read grant lets the installer open the content URI; NEW_TASK lets a non-Activity
		// context start it.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
