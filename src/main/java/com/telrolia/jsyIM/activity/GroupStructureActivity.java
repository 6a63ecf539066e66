/*
 * Lets a signed-in user pick which organisation to enter from a list passed in by the launching
 * intent, then records that choice locally and in the cloud and starts loading that organisation's
 * configuration. onCreate reads the intent and starts an asynchronous query that fills mlist with
 * the user's existing account records, then builds the list; tapping an entry asks for
 * confirmation. On confirmation the activity shows a waiting dialog, writes preferences, updates
 * or creates the account record through initsetAppcount, and passes mHandler to
 * loadConfigforLeanCloud so that a message posted back closes the dialog.
 */
package com.telrolia.jsyIM.activity;

import android.content.Context;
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

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.telrolia.jsyIM.R;
import com.telrolia.jsyIM.common.BaseFragmentActvity;
import com.telrolia.jsyIM.helper.ImHelper;
import com.telrolia.jsyIM.permission.PersimmsionBiz;
import com.telrolia.jsyIM.util.AlertDialog;
import com.telrolia.jsyIM.util.CommonAdapter;
import com.telrolia.jsyIM.util.SharePreferenceUtil;
import com.telrolia.jsyIM.util.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GroupStructureActivity extends BaseFragmentActvity {
	Myadapter mAdapter;
	public ListView mlistview;
	String getJGInfo,usingorganization,login,groupName,groupNumber,cpnumber;
	public List<Map<String, String>> groupslist;
	/**
	 * Account records returned by the query in initInfo. It stays empty until that query succeeds
	 * with results, so a confirmation made before then takes the empty branch of initsetAppcount.
	 */
	List<AVObject> mlist =new ArrayList<AVObject>();
	/**
	 * Record handed to setNullAccount when the query finds no accounts. initsetAppcount later
	 * fills its organisation fields and saves it while mlist is still empty.
	 */
	AVObject topAvobject=new AVObject("AccountActivation");
	 /**
	  * Any message dispatched to this handler closes the waiting dialog opened in the confirm
	  * click. It is the handler given to loadConfigforLeanCloud.
	  */
	 private Handler mHandler = new Handler() {
		 public void dispatchMessage(Message msg) {
			 dismissWaitingDialog();
		 };
	 };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupstructure);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			 getWindow().addFlags(
					 WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// initInfo must run before initView, because the adapter is built from groupslist, which
		// is read out of the intent.
		initInfo();
		initView();
		initimkit();

	}
	private void initInfo() {
		login = getIntent().getStringExtra("login");
		groupslist =(List<Map<String, String>>)this.getIntent().getSerializableExtra("groupslist");
		// The dialog only warns; the account query below is still issued when there is no network.
		if(!ImHelper.getInstance().isNetWork(GroupStructureActivity.this)){
			new AlertDialog(this).builder().setMsg("网络连接错误，请检查网络").setNegativeButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
		}
		// Runs asynchronously. mlist is replaced only on success with a non-empty result;
		// otherwise topAvobject is prepared through setNullAccount.
		ImHelper.getInstance().selectAccount("cp2018004",login,new FindCallback() {
			@Override
			public void done(List list, AVException e) {
				if (e == null) {
					if(list!=null&&list.size()>0){
						Log.d("issuessAppAccess","isok23");
						mlist=list;
					}else{
						ImHelper.getInstance().setNullAccount(topAvobject,"cp2018004","常州水利",login,AVUser.getCurrentUser());
						Log.d("issuessAppAccess","isok256");
					}
				}
			}
		});
	}
	private void initView() {
		mlistview=findViewById(R.id.listgroupstructure);
		mAdapter=new Myadapter(GroupStructureActivity.this, groupslist,
				R.layout.activity_groupstructure_listview_itemline);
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
				if(!ImHelper.getInstance().isNetWork(GroupStructureActivity.this)){
					new AlertDialog(GroupStructureActivity.this).builder().setMsg("网络连接错误，请检查网络").setNegativeButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
				}else{
				groupName=groupslist.get(position).get("jgname");
				groupNumber=groupslist.get(position).get("mechainsmid");
				// Entries without a cpnumber key fall back to the fixed product id. For example, a
				// map holding only jgname and mechainsmid gives cpnumber cp2018004.
				if(groupslist.get(position).get("cpnumber")!=null){
					cpnumber=groupslist.get(position).get("cpnumber");
				}else{
					cpnumber="cp2018004";
				}
				new AlertDialog(GroupStructureActivity.this).builder().setTitle("进入机构").setMsg(groupName).setPositiveButton(getString(R.string.queding),new OnClickListener() {
					@Override
					public void onClick(View v) {
						// On confirmation the steps run in this order: cached permissions are
						// reset, local preferences and the cloud account are written, and the
						// startgo and TXL_OK flags are cleared. Only then does the config load
						// start, with mHandler closing the dialog.
						showWaitingDialog(getString(R.string.load_waiting));
						PersimmsionBiz.getInstance().loadPermissionCacheData(null);
						saveLoginInfoToLocal();
						MobclickAgent.onProfileSignIn(login);
						initsetAppcount();
						SharePreferenceUtil.getInstance(GroupStructureActivity.this).setValue("startgo", false);
						SharePreferenceUtil.getInstance(GroupStructureActivity.this).setValue("TXL_OK", false);
						ImHelper.getInstance().loadConfigforLeanCloud(GroupStructureActivity.this,groupNumber,mHandler,true,cpnumber);
					}
				}).setNegativeButton(getString(R.string.quxiao),new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
			}}
		});
	}
	/**
	 * 在AVos云端面存储当前账号登录信息
	 * */
	public void initsetAppcount(){
		// Chooses between updating an existing record and creating a new one. With several
		// records, the one whose orgId matches groupNumber is updated; if none matches, setAccount
		// adds one. With a single record, an empty or null orgId means that record is claimed for
		// this organisation and also gets an activationTime: orgId "" with groupNumber jg1 saves
		// orgId jg1. With no records, topAvobject is filled and saved.
		boolean isadd=true;
		if(mlist.size()>0) {
			if (mlist.size() != 1) {
				for (int i = 0; i < mlist.size(); i++) {
					if(groupNumber.equals(mlist.get(i).getString("orgId"))){
						mlist.get(i).put("orgName",groupName);
						mlist.get(i).put("orgId",groupNumber);
						mlist.get(i).put("loginLastTime",new Date());
						mlist.get(i).saveInBackground();
						isadd=false;
						break;
					}
				}
				if(isadd){
					ImHelper.getInstance().setAccount(groupNumber, groupName, "cp2018004", "常州水利", login, AVUser.getCurrentUser());
				}
			} else {
				// A single record with a different non-empty orgId is left untouched, and
				// setAccount adds a new account instead.
				if(mlist.get(0).getString("orgId")!=null&&!mlist.get(0).getString("orgId").equals("")){
					if (mlist.get(0).getString("orgId").equals(groupNumber)) {
						mlist.get(0).put("orgName", groupName);
						mlist.get(0).put("orgId", groupNumber);
						mlist.get(0).put("loginLastTime", new Date());
						mlist.get(0).saveInBackground();
					} else {
						ImHelper.getInstance().setAccount(groupNumber, groupName, "cp2018004", "常州水利", login, AVUser.getCurrentUser());
					}
				}else{
					mlist.get(0).put("orgName", groupName);
					mlist.get(0).put("orgId", groupNumber);
					mlist.get(0).put("activationTime", new Date());
					mlist.get(0).put("loginLastTime", new Date());
					mlist.get(0).saveInBackground();
				}
			}
		}else{
			topAvobject.put("orgName",groupName);
			topAvobject.put("orgId",groupNumber);
			topAvobject.put("activationTime",new Date());
			topAvobject.put("loginLastTime",new Date());
			topAvobject.saveInBackground();
		}
	}
	private void initimkit() {
	}
	/**
	 * Stores the chosen organisation and sets the logininfo_180524 flag, which is the same key as
	 * APP_LOGIN in BuildConfig.
	 */
	private void saveLoginInfoToLocal() {
		SharePreferenceUtil.getInstance(this).setValue("cpnumber", cpnumber);
		SharePreferenceUtil.getInstance(this).setValue("jgname", groupName);
		SharePreferenceUtil.getInstance(this).setValue("mechainsmid", groupNumber);
		SharePreferenceUtil.getInstance(this).setValue("logininfo_180524", true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GroupStructureActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GroupStructureActivity");
		MobclickAgent.onResume(this);
	}

	/**
	 * Each row shows only the jgname value of its map.
	 */
	public class Myadapter extends CommonAdapter<Map<String, String>> {

		public Myadapter(Context context, List<Map<String, String>> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(int position, ViewHolder helper, Map<String, String> item) {
			helper.setText(R.id.groupname, item.get("jgname"));
		}
	}
}
