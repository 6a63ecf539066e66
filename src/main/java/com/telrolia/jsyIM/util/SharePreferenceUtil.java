/*
 * Wraps the private preferences file "jsyIM" with string and boolean getters and setters. Writes
 * use apply, so reads in this process see them at once while the disk write finishes in the
 * background.
 */
package com.telrolia.jsyIM.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences. getInstance(Context) binds to that context's application, so a new application
 * gets fresh preferences; getInstance() returns the one bound last.
 */
public class SharePreferenceUtil {
	private static SharePreferenceUtil instance;
	private final Context context;
	private final SharedPreferences preferences;

	private SharePreferenceUtil(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("jsyIM", Context.MODE_PRIVATE);
	}

	public static synchronized SharePreferenceUtil getInstance(Context context) {
		// Keeping only the application context means that no Activity passed in is held by the
		// static field.
		Context application = context.getApplicationContext();
		if (instance == null || instance.context != application) {
			instance = new SharePreferenceUtil(application);
		}
		return instance;
	}

	/**
	 * Not synchronized, and null until getInstance(Context) has run once.
	 */
	public static SharePreferenceUtil getInstance() {
		return instance;
	}

	public void setValue(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public void setValue(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}
}
