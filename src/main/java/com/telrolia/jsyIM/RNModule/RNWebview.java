/*
 * Stand-in for the app's React Native web view screen, which is not part of this code: it shows the first entry of
 * preference "webAppInfo" in a plain WebView, with its title as the screen's title.
 */
package com.telrolia.jsyIM.RNModule;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telrolia.jsyIM.util.SharePreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RNWebview extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		try {
			JSONObject app = new JSONArray(SharePreferenceUtil.getInstance(this).getString("webAppInfo", "[]")).getJSONObject(0);
			setTitle(app.getString("title"));
			webView.loadUrl(app.getString("url"));
		} catch (JSONException e) {
			e.printStackTrace();
			finish();
		}
	}
}
