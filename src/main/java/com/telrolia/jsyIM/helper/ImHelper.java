/*
 * A singleton of helpers around the cloud tables AccountActivation and OrgAppConfig and the
 * preference caches built from them. loadConfigforLeanCloud stores an organization's config string
 * under "config_" plus its id, and only after that may it open FragmentTabs, which reads that
 * cache through getConfig. The organization list is kept as a JSON array. getConfig and getInfo
 * turn a missing or malformed cache into an empty object or list instead of an error.
 */
package com.telrolia.jsyIM.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.telrolia.jsyIM.activity.FragmentTabs;
import com.telrolia.jsyIM.util.SharePreferenceUtil;
import com.telrolia.jsyIM.yunapp.NativeYunFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImHelper {
	/**
	 * Created lazily under the class lock; the class has no other fields, so one instance serves
	 * every caller.
	 */
	private static ImHelper instance;

	public static synchronized ImHelper getInstance() {
		if (instance == null) {
			instance = new ImHelper();
		}
		return instance;
	}

	/** 是否有网络连接 */
	public boolean isNetWork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 查询该账号在此应用下的激活记录 */
	public void selectAccount(String appId, String login, FindCallback callback) {
		// The callback gets every record that matches both appId and login; there may be none or
		// several.
		AVQuery<AVObject> query = new AVQuery<AVObject>("AccountActivation");
		query.whereEqualTo("appId", appId);
		query.whereEqualTo("login", login);
		query.findInBackground(callback);
	}

	/** 填写一条尚未保存、还没有机构的激活记录 */
	public void setNullAccount(AVObject object, String appId, String appName, String login, AVUser user) {
		object.put("appId", appId);
		object.put("appName", appName);
		object.put("login", login);
		object.put("user", user);
		// A blank orgId marks a record that is not yet tied to an organization; setAccount
		// overwrites it.
		object.put("orgId", "");
	}

	/** 新增一条激活记录 */
	public void setAccount(String orgId, String orgName, String appId, String appName, String login, AVUser user) {
		AVObject object = new AVObject("AccountActivation");
		setNullAccount(object, appId, appName, login, user);
		object.put("orgId", orgId);
		object.put("orgName", orgName);
		object.put("activationTime", new Date());
		object.put("loginLastTime", new Date());
		object.saveInBackground();
	}

	/** 从云端加载机构配置并缓存；toMain 时进入主界面。结束后通知 handler */
	public void loadConfigforLeanCloud(final Context context, final String orgId, final Handler handler, final boolean toMain, String appId) {
		AVQuery<AVObject> query = new AVQuery<AVObject>("OrgAppConfig");
		query.whereEqualTo("orgId", orgId);
		query.whereEqualTo("appId", appId);
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				// An error, a null list and an empty list all end the same way: a toast, no cache
				// write and no navigation.
				if (e == null && list != null && list.size() > 0) {
					SharePreferenceUtil.getInstance(context).setValue("config_" + orgId, list.get(0).getString("config"));
					if (toMain) {
						Intent intent = new Intent(context, FragmentTabs.class);
						intent.putExtra("loginSuccess", "loginSuccess");
						// NEW_TASK is needed when context is not an Activity. CLEAR_TASK removes
						// the screens below, so pressing back on the main screen leaves the app.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(intent);
					}
				} else {
					Toast.makeText(context, "加载机构配置失败", Toast.LENGTH_SHORT).show();
				}
				// Sent after success and after failure alike, with what 0 both times, so a caller
				// can close its waiting dialog either way.
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
		});
	}

	/** 缓存的机构配置，没有时为空对象 */
	public JSONObject getConfig(Context context, String orgId) {
		try {
			// An organization that was never loaded reads as "{}". That gives an empty object
			// whose optString lookups return empty strings.
			return new JSONObject(SharePreferenceUtil.getInstance(context).getString("config_" + orgId, "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/** 缓存机构列表 */
	public void saveInfo(Context context, List<Map<String, String>> groupslist) {
		SharePreferenceUtil.getInstance(context).setValue("groupslist", new JSONArray(groupslist).toString());
	}

	/** 读取缓存的机构列表，没有时为空列表 */
	public List<Map<String, String>> getInfo(Context context) {
		List<Map<String, String>> groupslist = new ArrayList<Map<String, String>>();
		try {
			// The catch sits outside the loop, so after a parse error the maps read before it are
			// kept and returned.
			JSONArray array = new JSONArray(SharePreferenceUtil.getInstance(context).getString("groupslist", "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
					String key = keys.next();
					map.put(key, object.getString(key));
				}
				groupslist.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return groupslist;
	}

	/** 状态栏透明时，标题栏下移状态栏的高度 */
	public void setTitleMoudle(View head, Activity activity) {
		// Left, right and bottom padding are reset to 0, not kept.
		head.setPadding(0, NativeYunFragment.getStatusBarHeight(activity), 0, 0);
	}
}
