/*
 * Loads the permission strings from preference "permission" into a singleton's list, replacing the
 * previous load, and then signals the handler. It calls getInstance() without a context, so
 * SharePreferenceUtil must already be bound in this process.
 */
package com.telrolia.jsyIM.permission;

import android.os.Handler;

import com.telrolia.jsyIM.util.SharePreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限缓存：preference "permission" 中的 JSON 数组
 */
public class PersimmsionBiz {
	private static PersimmsionBiz instance;
	private final List<String> permissions = new ArrayList<String>();

	public static synchronized PersimmsionBiz getInstance() {
		if (instance == null) {
			instance = new PersimmsionBiz();
		}
		return instance;
	}

	public void loadPermissionCacheData(Handler handler) {
		permissions.clear();
		try {
			JSONArray array = new JSONArray(SharePreferenceUtil.getInstance().getString("permission", "[]"));
			for (int i = 0; i < array.length(); i++) {
				permissions.add(array.getString(i));
			}
		} catch (JSONException e) {
			// Strings read before a parse error stay loaded, and the handler is still signalled.
			e.printStackTrace();
		}
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}
}
