/*
 * Shows the organisations the current user belongs to, marks the one already in use, and switches
 * to another after confirmation. The list comes from an OrgAppUser query in loadGroupforLeanCloud.
 * On success it is cached through ImHelper; on failure it is read back from that cache. A waiting
 * dialog shown in initView is closed through mHandler_WaitAMinute when the query returns. Choosing
 * a different organisation goes online, updating the cloud account record and loading its config.
 * The exception is when the list came from the cache and there is no network: the activity then
 * enters FragmentTabs using a cached config, if one exists.
 */
package com.telrolia.jsyIM.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.telrolia.jsyIM.R;
import com.telrolia.jsyIM.helper.ImHelper;
import com.telrolia.jsyIM.permission.PersimmsionBiz;
import com.telrolia.jsyIM.util.AlertDialog;
import com.telrolia.jsyIM.util.CommonAdapter;
import com.telrolia.jsyIM.util.SharePreferenceUtil;
import com.telrolia.jsyIM.util.ViewHolder;
import com.telrolia.jsyIM.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SwitchStructureActivity extends BaseActivity {
	Myadapter mAdapter;
	public ListView mlistview;
	String getJGInfo,authorization,login,groupName,groupNumber,cpnumber,currentchoise,usingorganization;
	public List<Map<String, String>> groupslist;
	/**
	 * Filled by the asynchronous account query in initInfo. Unlike the group picker, nothing is
	 * prepared when that query returns no records.
	 */
	List<AVObject> mlist =new ArrayList<AVObject>();
	TextView title_self_title;
	View groupStructure_chioce_head;
	/**
	 * True once the list was loaded from the server, and false after the query failed and the
	 * cached list is shown. It decides whether the confirm click may take the offline branch.
	 */
	boolean iswork=false;
	/**
	 * 选择机构时等待
	 * */
	private LoadingDialog dialog_WaitAMinute;
	/**
	 * The handler is created on the activity's thread, so the dismissal runs there whichever code
	 * posts the message. The isShowing check makes a repeated message harmless.
	 */
	private Handler mHandler_WaitAMinute = new Handler() {
		public void dispatchMessage(Message msg) {
			if (dialog_WaitAMinute!= null && dialog_WaitAMinute.isShowing()) {
				dialog_WaitAMinute.dismiss();
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			 getWindow().addFlags(
					 WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Only KitKat and above get the translucent status bar, paired with
			// activity_switchstructure; older versions use the low variant of the layout.
			setContentView(R.layout.activity_switchstructure);
		}else{
			setContentView(R.layout.activity_switchstructurelow);
		}
		// initView must run before loadGroupforLeanCloud. It creates groupslist, which that method
		// clears first, and it shows the waiting dialog that the query later closes.
		initInfo();
		initView();
		initimkit();
		loadGroupforLeanCloud(AVUser.getCurrentUser());
	}
	private void initInfo() {
		login = getIntent().getStringExtra("login");
		authorization= getIntent().getStringExtra("authorization");
		// Id of the organisation currently in use, or empty. It drives the check mark in the
		// adapter and decides which taps are ignored.
		currentchoise= SharePreferenceUtil.getInstance(this).getString("mechainsmid", "");
		ImHelper.getInstance().selectAccount("cp2018004",login,new FindCallback() {
			@Override
			public void done(List list, AVException e) {
				if (e == null) {
					if(list!=null&&list.size()>0){
						Log.d("issuessAppAccess","isok23");
						mlist=list;
					}
				}
			}
		});
	}
	/**
	 * 在AVos云端面存储当前账号登录信息
	 * */
	public void initsetAppcount() {
		// Updates the first record whose orgId equals groupNumber; otherwise a new account is
		// added through setAccount. For example, orgIds a and b with groupNumber b update the
		// second record and skip setAccount. An empty mlist, including one still waiting on the
		// query, always goes to setAccount.
		boolean isadd=true;
		if (mlist.size() > 0) {
			for (int i = 0; i < mlist.size(); i++) {
				if (groupNumber.equals(mlist.get(i).getString("orgId"))) {
					mlist.get(i).put("orgName", groupName);
					mlist.get(i).put("orgId", groupNumber);
					mlist.get(i).put("loginLastTime", new Date());
					mlist.get(i).saveInBackground();
					isadd = false;
					break;
				}
			}
			if (isadd) {
				ImHelper.getInstance().setAccount(groupNumber, groupName, "cp2018004", "常州水利", login, AVUser.getCurrentUser());
			}
		}else{
			ImHelper.getInstance().setAccount(groupNumber,groupName,"cp2018004","常州水利",login,AVUser.getCurrentUser());
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SwitchStructureActivity");
		MobclickAgent.onPause(this);
	}
	// Always use the default configuration, ignoring system settings such as font scale
	@Override
	public Resources getResources() {
		// updateConfiguration runs on every call, so each resource lookup resets the Resources to
		// the default configuration.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SwitchStructureActivity");
		MobclickAgent.onResume(this);
	}
	private void loadGroupforLeanCloud(AVUser avUser) {
		groupslist.clear();
		// This local flag shadows the usingorganization field. True keeps rows from every app;
		// false keeps only rows whose appId is cp2018004.
		Boolean usingorganization=SharePreferenceUtil.getInstance(this).getBoolean("usingorganization",false);
		// Fetches up to 1000 OrgAppUser rows linked to this user, oldest first, so the list
		// follows creation order.
		final AVQuery<AVObject> query = new AVQuery<AVObject>("OrgAppUser");
		query.whereEqualTo("user", avUser);
		query.orderByAscending("createdAt");
		query.limit(1000);
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null) {
					mHandler_WaitAMinute.sendEmptyMessage(1);
					// A successful but empty result leaves the cleared list and the existing
					// adapter in place, so no entries are shown.
					if (list != null && list.size() > 0) {
						Map<String, String> map;
						groupslist = new ArrayList<Map<String, String>>();
						for (int i = 0; i < list.size(); i++) {
							map = new HashMap<String, String>();
							// For example, one row with appId cp2018004 and one with another app
							// id give two entries when the flag is true and one entry when it is
							// false.
							if(usingorganization){
								map.put("jgname", list.get(i).getString("orgName"));
								map.put("mechainsmid", list.get(i).getString("orgId"));
								map.put("cpnumber", list.get(i).getString("appId"));
								groupslist.add(map);
							}else if(list.get(i).getString("appId").equals("cp2018004")){
								map.put("jgname", list.get(i).getString("orgName"));
								map.put("mechainsmid", list.get(i).getString("orgId"));
								map.put("cpnumber", list.get(i).getString("appId"));
								groupslist.add(map);
							}
						}
						iswork=true;
						// The filtered list is saved for the failure branch below, which reads it
						// back with getInfo.
						ImHelper.getInstance().saveInfo(SwitchStructureActivity.this,groupslist);
						mAdapter = new Myadapter(SwitchStructureActivity.this, groupslist, R.layout.activity_switchstructure_listview_itemline);
						mlistview.setAdapter(mAdapter);
					}
				} else {
					// Falls back to the list saved by an earlier successful load and marks the
					// data as offline for the confirm click.
					iswork=false;
					mHandler_WaitAMinute.sendEmptyMessage(1);
					groupslist= ImHelper.getInstance().getInfo(SwitchStructureActivity.this);
					mAdapter = new Myadapter(SwitchStructureActivity.this, groupslist, R.layout.activity_switchstructure_listview_itemline);
					mlistview.setAdapter(mAdapter);
				}
			}
		});
	}
	private void initView() {
		dialog_WaitAMinute = new LoadingDialog(this,"请稍候...");
		dialog_WaitAMinute.setCanceledOnTouchOutside(false);
		dialog_WaitAMinute.show();
		dialog_WaitAMinute.setColor();
		mlistview=findViewById(R.id.listgroupstructure);
		title_self_title=findViewById(R.id.title_self_title);
		groupStructure_chioce_head=findViewById(R.id.groupStructure_chioce_head);
		ImHelper.getInstance().setTitleMoudle(groupStructure_chioce_head,this);
		title_self_title.setTextSize(20.0f);
		title_self_title.getPaint().setFakeBoldText(true);
		groupslist = new ArrayList<Map<String, String>>();
		mAdapter=new Myadapter(SwitchStructureActivity.this, groupslist,
				R.layout.activity_switchstructure_listview_itemline);
		findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mlistview.setAdapter(mAdapter);
		mlistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				groupName=groupslist.get(position).get("jgname");
				groupNumber=groupslist.get(position).get("mechainsmid");
				// A missing cpnumber key falls back to cp2018004, the same default the group
				// picker uses.
				if(groupslist.get(position).get("cpnumber")!=null){
					cpnumber=groupslist.get(position).get("cpnumber");
				}else{
					cpnumber="cp2018004";
				}
				// Tapping the organisation already in use does nothing.
				if(!currentchoise.equals(groupNumber)){
					new AlertDialog(SwitchStructureActivity.this).builder().setTitle("进入机构").setMsg(groupName).setPositiveButton("确定",new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The offline path runs only when the list came from the cache and
							// there is no network. If the list came from the server, the online
							// path runs even without a connection.
							if(!iswork&&!ImHelper.getInstance().isNetWork(SwitchStructureActivity.this)){
								Log.d("adouwhdowdwa","2");
								JSONObject object = ImHelper.getInstance().getConfig(SwitchStructureActivity.this,groupNumber);
								// An empty JSON object means no config is stored for this
								// organisation, so the switch is refused with the network error
								// dialog.
								if(object.length()>0){
									PersimmsionBiz.getInstance().loadPermissionCacheData(null);
									saveLoginInfoToLocal();
									SharePreferenceUtil.getInstance(SwitchStructureActivity.this).setValue("startgo", false);
									SharePreferenceUtil.getInstance(SwitchStructureActivity.this).setValue("TXL_OK", false);
									Intent intent = new Intent(SwitchStructureActivity.this, FragmentTabs.class);
									intent.putExtra("loginSuccess", "loginSuccess");
									// NEW_TASK combined with CLEAR_TASK clears the current task,
									// so FragmentTabs becomes the root of a fresh task.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
									finish();
								}else{
									new AlertDialog(SwitchStructureActivity.this).builder().setMsg("网络连接错误，请检查网络").setNegativeButton("确定", new OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									}).show();
								}
							}else{
								// Online path: preferences are written first, then the cloud
								// account record, then the config load starts. Unlike the group
								// picker, no handler is passed to the config load.
								saveLoginInfoToLocal();
								Log.d("adouwhdowdwa","1");
								SharePreferenceUtil.getInstance(SwitchStructureActivity.this).setValue("startgo", false);
								initsetAppcount();
								SharePreferenceUtil.getInstance(SwitchStructureActivity.this).setValue("TXL_OK", false);
								ImHelper.getInstance().loadConfigforLeanCloud(SwitchStructureActivity.this,groupNumber,null,true,cpnumber);
							}
						}
					}).setNegativeButton("取消",new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
				}
			}
		});
	}
	private void initimkit() {
	}
	/**
	 * Writes only the name and id. cpnumber is not stored here; it is used only as an argument to
	 * loadConfigforLeanCloud.
	 */
	private void saveLoginInfoToLocal() {
		SharePreferenceUtil.getInstance(this).setValue("jgname", groupName);
		SharePreferenceUtil.getInstance(this).setValue("mechainsmid", groupNumber);
	}
	public class Myadapter extends CommonAdapter<Map<String, String>> {

		public Myadapter(Context context, List<Map<String, String>> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(int position, ViewHolder helper, Map<String, String> item) {
			helper.setText(R.id.groupname, item.get("jgname"));
			// For example, with currentchoise jg1, the row whose mechainsmid is jg1 shows
			// choice_img and every other row hides it.
			if (currentchoise.equals(item.get("mechainsmid"))) {
				helper.setImageHide(R.id.choice_img, false);
			} else {
				helper.setImageHide(R.id.choice_img, true);
			}
		}
	}
}
