/*
 * Shows a grid of menu entries loaded from a server and opens each one as an in-app web page or as
 * another installed app, installing that app first if it is missing. Building the view fills the
 * list from a SharedPreferences cache, then requests fresh data from the URL given in the
 * arguments. Each pull-to-refresh repeats that request. A successful response rewrites the cache,
 * tagged with the current user and organisation. Pending requests are cancelled when the view is
 * destroyed.
 */
package com.telrolia.jsyIM.yunapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolia.dialog.ProgressBarDialog;
import com.telrolia.jsyIM.R;
import com.telrolia.jsyIM.util.AndroidUtil;
import com.telrolia.jsyIM.util.FileUtil;
import com.telrolia.jsyIM.util.SharePreferenceUtil;
import com.telrolia.jsyIM.util.StorageUtils;
import com.telrolia.widget.divider.GridDividerItemDecoration;
import com.telrolia.widget.pulltorefresh.OnRefreshListener;
import com.telrolia.widget.pulltorefresh.PullToRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.lang.reflect.Field;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeYunFragment extends Fragment implements OnRefreshListener, MenuListRecAdapter.OnMenuItemClickListener {
    /**
     * Argument keys read from getArguments(); the NATIVE_* keys below are SharedPreferences keys
     * for the cached menu and the user and organisation it was loaded for.
     */
    public static final String TOPBAR_BG = "topbarBg";
    public static final String TITLE = "title";
    public static final String MENU_URL = "menuUrl";
    private static final String NATIVE_ORGID = "native_orgid";
    private static final String NATIVE_USER = "native_user";
    private static final String NATIVE_MENU = "native_menu";

    private View mView;
    private PullToRefreshLayout mPullToRefreshLayout;
    private MenuListRecAdapter mMenuListRecAdapter;
    /**
     * Created once per fragment and reused for every download, so only one progress dialog exists
     * at a time.
     */
    private ProgressBarDialog mProgressBarDialog = new ProgressBarDialog();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mView must be set before the init methods run, because both look up child views and a
        // Context through it.
        mView = inflater.inflate(R.layout.fragment_native_yun, container, false);
        initTopbar();
        initRecMenuList();
        return mView;
    }

    /**
     * 初始化顶部Topbar
     */
    private void initTopbar() {
        final View topbar = mView.findViewById(R.id.topbar);
        // Top padding equal to the status bar height keeps the topbar content below the status
        // bar; if the height lookup fails, the padding is 0.
        topbar.setPadding(0, getStatusBarHeight(mView.getContext()), 0, 0);

        // -1 means no colour was passed; in that case both the background and the title keep their
        // layout defaults, because the title is set only inside this branch.
        final int color = getArguments().getInt(TOPBAR_BG, -1);
        if (color != -1) {
            topbar.setBackgroundColor(color);
            ((TextView) mView.findViewById(R.id.title_self_title)).setText(getArguments().getString(TITLE));
        }
    }

    private void initRecMenuList() {
        mPullToRefreshLayout = mView.findViewById(R.id.pullToRefreshLayout);
        mPullToRefreshLayout.setOnRefreshListener(this);
        final RecyclerView recMenuList = mView.findViewById(R.id.recMenuList);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(mView.getContext(), 3);
        mMenuListRecAdapter = new MenuListRecAdapter(null);
        mMenuListRecAdapter.setOnMenuItemClickListener(this);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 fills a whole row of the 3-column grid, and every other type takes
                // one column. For example, a type-0 item followed by five entries gives one
                // full-width row, then rows of 3 and 2.
                return mMenuListRecAdapter.getItemViewType(position) == 0 ? 3 : 1;
            }
        });
        recMenuList.setLayoutManager(gridLayoutManager);
        recMenuList.setHasFixedSize(true);
        recMenuList.addItemDecoration(new GridDividerItemDecoration(mView.getContext(), R.drawable.app_divider_line));
        recMenuList.setAdapter(mMenuListRecAdapter);

        // A cached empty or malformed menu makes JSONArray throw JSONException, which is caught,
        // so the adapter keeps its null menu until the network response arrives.
        try {
            //当组织机构和用户与缓存一致时 先从缓存数据填充
            if (SharePreferenceUtil.getInstance().getString("openimaccountkey", "").equals(SharePreferenceUtil.getInstance().getString(NATIVE_USER, ""))
                    && SharePreferenceUtil.getInstance().getString("mechainsmid", "").equals(SharePreferenceUtil.getInstance().getString(NATIVE_ORGID, ""))) {

                mMenuListRecAdapter.setMenuArray(new JSONArray(SharePreferenceUtil.getInstance().getString(NATIVE_MENU, "")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs whether or not the cache was used, so cached data is only a first paint before the
        // server result replaces it.
        getMenuList();
    }

    /**
     * 获取菜单数据
     */
    private void getMenuList() {
        String url = getArguments().getString(MENU_URL);
        if (!TextUtils.isEmpty(url)) {
            // The @mobile@ placeholder in the configured URL becomes the stored account value from
            // "openimaccountkey". An empty URL skips the request entirely.
            url = url.replace("@mobile@", SharePreferenceUtil.getInstance().getString("openimaccountkey", ""));
            OkHttpUtils
                    .get()
                    .tag(this)
                    .url(url)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            Toast.makeText(mView.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                final JSONObject jsonResponse = new JSONObject(response);
                                // Expects a nested shape of the form {"data":{"data":[...]}}. A
                                // missing or empty object or array at either level is treated the
                                // same way: no permission.
                                final JSONObject data = jsonResponse.optJSONObject("data");
                                if (data != null && data.length() != 0) {
                                    final JSONArray dataarrays = data.optJSONArray("data");
                                    if (dataarrays != null && dataarrays.length() != 0) {
                                        // The organisation, user and menu are saved together, so
                                        // the cache check in initRecMenuList only reuses this menu
                                        // for the same user and organisation.
                                        SharePreferenceUtil.getInstance().setValue(NATIVE_ORGID, SharePreferenceUtil.getInstance().getString("mechainsmid", ""));
                                        SharePreferenceUtil.getInstance().setValue(NATIVE_USER, SharePreferenceUtil.getInstance().getString("openimaccountkey", ""));
                                        SharePreferenceUtil.getInstance().setValue(NATIVE_MENU, dataarrays.toString());
                                        mMenuListRecAdapter.setMenuArray(dataarrays);
                                    } else {
                                        // Clears the cached menu and empties the grid, so a user
                                        // who lost access does not keep seeing stale entries.
                                        SharePreferenceUtil.getInstance().setValue(NATIVE_MENU, "");
                                        mMenuListRecAdapter.setMenuArray(new JSONArray());
                                        Toast.makeText(mView.getContext(), "用户暂无权限！", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    SharePreferenceUtil.getInstance().setValue(NATIVE_MENU, "");
                                    mMenuListRecAdapter.setMenuArray(new JSONArray());
                                    Toast.makeText(mView.getContext(), "用户暂无权限！", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mView.getContext(), "数据解析失败！", Toast.LENGTH_SHORT).show();
                            }
                        }


                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            // onAfter runs after both success and error, so the refresh indicator
                            // always stops once a request started.
                            mPullToRefreshLayout.refreshComplete();
                        }
                    });
        }

    }

    /**
     * 获取通知栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // Reads the status_bar_height resource id from the platform's internal R$dimen class
            // by reflection, then converts it to pixels with the app's resources. Any failure
            // (missing class or field, access error) returns 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onReleaseRefresh() {

    }

    @Override
    public void onRefreshing() {
        // Each pull repeats the full menu request and cache update; the other refresh callbacks do
        // nothing.
        getMenuList();
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onRefreshComplete() {

    }

    @Override
    public void onScrollHeight(int height) {

    }

    @Override
    public void onMenuItemClcik(JSONObject menuObject) {
        // Any menu_uri starting with "http" (which includes "https") opens in the in-app web view,
        // with @mobile@ replaced by the account value. Every other entry goes through
        // android_scheme and app_package to an external app.
        if (menuObject.optString("menu_uri").startsWith("http")) {
            naitoRNWebView(UUID.randomUUID().toString().toLowerCase(), menuObject.optString("menu_name"), menuObject.optString("menu_uri").replace("@mobile@", SharePreferenceUtil.getInstance().getString("openimaccountkey", "")));
        } else {
            final String scheme = menuObject.optString("android_scheme");
            findActivity(scheme, menuObject);
        }
    }

    /**
     * 打开h5网页
     */
    private void naitoRNWebView(String id, String title, String url) {
        if (!TextUtils.isEmpty(url)) {
            final Intent intent = new Intent();
            // The target activity is named by class string within this app's package, and
            // FLAG_ACTIVITY_NEW_TASK is set on the intent.
            intent.setClassName(mView.getContext().getPackageName(), "com.telrolia.jsyIM.RNModule.RNWebview");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", id);
                jsonObject.put("title", title);
                jsonObject.put("url", url);
                jsonObject.put("platform", "web");
                jsonObject.put("appCategory", "webview");
                final JSONArray arrays = new JSONArray();
                arrays.put(jsonObject);
                // The page details reach the web view only through the "webAppInfo" preference, as
                // a one-element JSON array. It is written before startActivity so the activity can
                // read it when it starts.
                SharePreferenceUtil.getInstance().setValue("webAppInfo", arrays.toString());
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mView.getContext(), "打开模块失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 查找Activity
     */
    private void findActivity(String scheme, JSONObject menuObj) {
        String pkgName = menuObj.optString("app_package");
        //如果已安装打开
        if (AndroidUtil.isPackageExist(mView.getContext(), pkgName)) {
            Intent intent = new Intent();
            try {
                // The {{username}}, {{orgid}} and {{password}} placeholders are replaced with
                // stored preference values before parsing.
                Uri uri = Uri.parse(scheme
                        .replace("{{username}}", SharePreferenceUtil.getInstance().getString("openimaccountkey", ""))
                        .replace("{{orgid}}", SharePreferenceUtil.getInstance().getString("mechainsmid", ""))
                        .replace("{{password}}", getPassword()));
                intent.setData(uri);

                final String isNewTask = uri.getQueryParameter("isNewTask");
                //是否设置自定义Action
                final String actionName = uri.getQueryParameter("action");
                if (isNewTask != null && !isNewTask.equals("true")) {
                    intent = new Intent();
                    if (actionName != null) {
                        intent.setAction(actionName);
                    }
                    intent.setData(uri);
                } else {
                    if (actionName != null) {
                        intent = new Intent(actionName, uri);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

            } catch (Exception e) {
                // If building the intent throws, the intent created before the try is still sent
                // on below.
                e.printStackTrace();
            }
            //只交给菜单指定的应用
            intent.setPackage(pkgName);
            if (AndroidUtil.isIntentAvailable(mView.getContext(), intent)) {
                startActivity(intent);
            } else {
                // Falls back to the package's launcher entry point when the built intent matches
                // no activity; if there is none either, the click does nothing.
                Intent resolveIntent = mView
                        .getContext().getPackageManager().getLaunchIntentForPackage(pkgName);
                if (resolveIntent != null) {
                    startActivity(resolveIntent);
                }
            }

        } else {
            //继续执行下载
            downloadApk(menuObj);
        }
    }

    /**
     * 下载APP
     */
    private void downloadApk(JSONObject menuObj) {
        String url = menuObj.optString("android_app_url");
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(mView.getContext(), "下载地址未配置！", Toast.LENGTH_SHORT).show();
        } else {
            mProgressBarDialog.titleMsg("正在下载...").show(getChildFragmentManager());
            // The dialog can be dismissed by the user, but that does not cancel the download; the
            // callbacks below still run.
            mProgressBarDialog.setCancelable(true);
            OkHttpUtils.get()
                    .tag(this)
                    .url(url)
                    .build()
                    .execute(new FileCallBack(StorageUtils.getCacheDirectory(mView.getContext()).getAbsolutePath(), FileUtil.getFileNameFromUrl((url))) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            Toast.makeText(mView.getContext(), "下载失败！", Toast.LENGTH_SHORT).show();
                            mProgressBarDialog.dismiss();
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            mProgressBarDialog.dismiss();
                            // Installation goes through a FileProvider whose authority is this
                            // app's package name plus ".fileprovider", which must match the
                            // provider declared for the app.
                            AndroidUtil.installAPK(mView.getContext(), mView.getContext().getPackageName() + ".fileprovider", response.getAbsolutePath());
                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            super.inProgress(progress, total, id);
                            // progress is a fraction from 0 to 1, so 0.456 becomes 45 and the
                            // label reads "45%".
                            int intProgress = (int) (progress * 100);
                            mProgressBarDialog.progress(intProgress);
                            mProgressBarDialog.leftMsg(intProgress + "%");
                        }
                    });
        }
    }

    /**
     * 获取用户登录密码
     */
    private String getPassword() {
        // Returns an empty string when nothing is stored, so {{password}} is then replaced with
        // nothing.
        return SharePreferenceUtil.getInstance().getString("rdpasswordkey", "");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the menu request and any download tagged with this fragment, so their callbacks,
        // which use mView and the dialog, do not run after the view is gone.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
