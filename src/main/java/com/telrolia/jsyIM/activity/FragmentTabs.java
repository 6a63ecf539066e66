/*
 * Builds the main screen from the organization config cached for the id in preference
 * "mechainsmid". The title, the menu URL and an optional top-bar colour go into the arguments of a
 * NativeYunFragment, which becomes the activity's content.
 */
package com.telrolia.jsyIM.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.telrolia.jsyIM.helper.ImHelper;
import com.telrolia.jsyIM.util.SharePreferenceUtil;
import com.telrolia.jsyIM.yunapp.NativeYunFragment;

import org.json.JSONObject;

/**
 * 主界面：显示当前机构的云应用菜单
 */
public class FragmentTabs extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// After a restore the fragment manager re-adds the saved fragment itself, so adding one
		// here as well would stack a second copy.
		if (savedInstanceState == null) {
			JSONObject config = ImHelper.getInstance().getConfig(this, SharePreferenceUtil.getInstance(this).getString("mechainsmid", ""));
			Bundle args = new Bundle();
			args.putString(NativeYunFragment.TITLE, config.optString(NativeYunFragment.TITLE));
			args.putString(NativeYunFragment.MENU_URL, config.optString(NativeYunFragment.MENU_URL));
			String topbarBg = config.optString(NativeYunFragment.TOPBAR_BG);
			// parseColor throws on an empty string, so the colour argument is only set when the
			// config has one.
			if (!TextUtils.isEmpty(topbarBg)) {
				args.putInt(NativeYunFragment.TOPBAR_BG, Color.parseColor(topbarBg));
			}
			NativeYunFragment fragment = new NativeYunFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
