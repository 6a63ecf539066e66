/*
 * Runs FragmentTabs under Robolectric against a local MockWebServer to check the native app menu.
 * The org config in preferences gives the topbar colour and title and a menu URL on that server.
 * The menu JSON lists one group with a web entry and five app entries that open by scheme, fall
 * back to the app's launcher, or download an APK. open queues the server answers and builds a
 * screen, menuList waits until all seven rows are bound, and tap clicks a row and returns the
 * intent it started. Every screen is kept so leave can destroy it before the server shuts down.
 */
package com.telrolia.jsyIM.yunapp;

import static com.telrolia.jsyIM.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telrolia.jsyIM.R;
import com.telrolia.jsyIM.RNModule.RNWebview;
import com.telrolia.jsyIM.activity.FragmentTabs;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class NativeYunFragmentTest {
	private final MockWebServer server = new MockWebServer();
	private final List<ActivityController<FragmentTabs>> screens = new ArrayList<>();
	private String menu;

	@Before
	public void signIn() throws Exception {
		// Port 0 lets the system pick a free port, and the menu URL below is built from the
		// address actually bound.
		server.start(InetAddress.getByName("127.0.0.1"), 0);
		String url = server.url("").toString();
		// Single quotes are turned into double quotes afterwards. One group header plus six menus
		// gives seven adapter rows: 1 web, 2 to 4 pa by scheme, 5 pb with a download URL, 6 pb
		// with none.
		menu = ("{'data':{'data':[{'group_name':'办公','menus':[{'menu_name':'公文','menu_uri':'http://localhost/doc?u=@mobile@'},"
				+ "{'app_package':'pa','android_scheme':'xxapp://open?user={{username}}&org={{orgid}}&pwd={{password}}'},"
				+ "{'app_package':'pa','android_scheme':'xxapp://open?isNewTask=false'},{'app_package':'pa','android_scheme':'yy://'},"
				+ "{'app_package':'pb','android_app_url':'" + url + "app/patrol.apk'},{'app_package':'pb'}]}]}}").replace('\'', '"');
		prefs().setValue("openimaccountkey", "13900000000");
		prefs().setValue("mechainsmid", "jg1");
		prefs().setValue("rdpasswordkey", "pw");
		// The key ends in jg1 to match mechainsmid, and @mobile@ in menuUrl becomes the account,
		// giving the path /menu/13900000000.
		prefs().setValue("config_jg1", "{\"title\":\"水利局\",\"topbarBg\":\"#336699\",\"menuUrl\":\"" + url + "menu/@mobile@\"}");
	}

	/** The user leaves every screen, which cancels its requests, before the server stops. */
	@After
	public void leave() throws Exception {
		for (ActivityController<FragmentTabs> screen : screens) {
			screen.pause().stop().destroy();
		}
		server.shutdown();
	}

	private FragmentTabs open(MockResponse... answers) {
		for (MockResponse answer : answers) {
			// MockWebServer answers requests in the order they were queued, so the menu comes
			// first and an APK answer second.
			server.enqueue(answer);
		}
		screens.add(Robolectric.buildActivity(FragmentTabs.class).setup());
		return screens.get(screens.size() - 1).get();
	}

	private RecyclerView menuList(FragmentTabs tabs) throws Exception {
		final RecyclerView list = tabs.findViewById(R.id.recMenuList);
		// Position 6 is the last of the seven rows, so once it has a holder the whole menu is
		// bound.
		waitFor(() -> list.findViewHolderForAdapterPosition(6) != null);
		return list;
	}

	private Intent tap(FragmentTabs tabs, RecyclerView list, int position) {
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		idle();
		return shadowOf(tabs).getNextStartedActivity();
	}

	private void drag(View layout, int dy) {
		// The pointer goes down at y 10, moves to 30, then to 10 + dy, and lifts there. With dy 60
		// the pull is too short to refresh; with dy 400 it refreshes.
		for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_UP, dy}}) {
			layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 100, 10 + step[1], 0));
		}
	}

	private Fragment progressDialog(FragmentTabs tabs) {
		// The progress dialog is found by its tag in the child fragments of the first fragment
		// FragmentTabs holds.
		return tabs.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("ProgressBarDialog");
	}

	@Test
	public void showsAndCachesTheMenu() throws Exception {
		FragmentTabs tabs = open(new MockResponse().setBody(menu));
		View topbar = tabs.findViewById(R.id.topbar);
		// The config colour #336699 is drawn with full alpha, giving 0xFF336699.
		assertEquals(0xFF336699, ((ColorDrawable) topbar.getBackground()).getColor());
		assertEquals("水利局", text(topbar, R.id.title_self_title));
		assertEquals(NativeYunFragment.getStatusBarHeight(tabs), topbar.getPaddingTop());
		assertTrue(topbar.getPaddingTop() > 0);

		RecyclerView list = menuList(tabs);
		assertEquals("/menu/13900000000", server.takeRequest().getPath());
		assertEquals(7, list.getAdapter().getItemCount());
		GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup();
		// The group header takes 3 spans and each menu item 1.
		assertEquals("3 1", spans.getSpanSize(0) + " " + spans.getSpanSize(1));
		assertEquals("办公", ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
		assertEquals("公文", ((TextView) list.findViewHolderForAdapterPosition(1).itemView).getText().toString());

		MockResponse never = new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
		// The server never answers, yet the list has all seven rows, so they come from the menu
		// cached by the first open.
		assertEquals(7, ((RecyclerView) open(never).findViewById(R.id.recMenuList)).getAdapter().getItemCount());
		prefs().setValue("openimaccountkey", "13900000001");
		// After the account changes, the cached menu is not used and the list stays empty.
		assertEquals(0, ((RecyclerView) open(never).findViewById(R.id.recMenuList)).getAdapter().getItemCount());
	}

	@Test
	public void pullingDownFetchesAgain() throws Exception {
		FragmentTabs tabs = open(new MockResponse().setBody(menu), new MockResponse().setBody(menu));
		RecyclerView list = menuList(tabs);
		drag(tabs.findViewById(R.id.pullToRefreshLayout), 60);
		idle();
		assertEquals(1, server.getRequestCount());
		// A 60 px drag sends no second request and leaves the list back at rest.
		assertEquals(0f, list.getTranslationY(), 0);

		drag(tabs.findViewById(R.id.pullToRefreshLayout), 400);
		assertTrue(list.getTranslationY() > 0);
		// A 400 px drag moves the list down, then fetches the second queued menu, and the list
		// settles back to 0.
		waitFor(() -> server.getRequestCount() == 2 && list.getTranslationY() == 0);
	}

	@Test
	public void badAnswersToast() throws Exception {
		prefs().setValue("native_user", "13900000000");
		prefs().setValue("native_orgid", "jg1");
		// A cached menu for the same user and org; the answer below has no menu array, so the
		// cache is cleared to an empty string and the list emptied.
		prefs().setValue("native_menu", "[{}]");
		RecyclerView list = open(new MockResponse().setBody("{\"data\":{}}")).findViewById(R.id.recMenuList);
		waitFor(() -> "用户暂无权限！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getAdapter().getItemCount());
		assertEquals("", prefs().getString("native_menu", null));

		open(new MockResponse().setBody("<html>"));
		waitFor(() -> "数据解析失败！".equals(ShadowToast.getTextOfLatestToast()));
		// A 500 status becomes an error whose message is shown as the toast.
		open(new MockResponse().setResponseCode(500));
		waitFor(() -> "request failed with code 500".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void webMenuOpensInTheWebView() throws Exception {
		FragmentTabs tabs = open(new MockResponse().setBody(menu));
		Intent started = tap(tabs, menuList(tabs), 1);
		// Opening the web entry stores webAppInfo as a JSON array whose first item has platform
		// web.
		assertEquals("web", new JSONArray(prefs().getString("webAppInfo", "")).getJSONObject(0).getString("platform"));

		// The started intent is fed to RNWebview to check what it loads.
		RNWebview web = Robolectric.buildActivity(RNWebview.class, started).setup().get();
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		// @mobile@ in menu_uri is replaced by the account, as in the menu URL.
		assertEquals("http://localhost/doc?u=13900000000", shadowOf(view).getLastLoadedUrl());
		assertEquals("公文", web.getTitle().toString());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void installedAppOpensByItsScheme() throws Exception {
		ShadowPackageManager packages = shadowOf(app().getPackageManager());
		ComponentName viewer = new ComponentName("pa", "pa.Open");
		ComponentName launcher = new ComponentName("pa", "pa.Main");
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addCategory(Intent.CATEGORY_DEFAULT);
		view.addDataScheme("xxapp");
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addActivityIfNotPresent(viewer);
		packages.addIntentFilterForActivity(viewer, view);
		packages.addActivityIfNotPresent(launcher);
		packages.addIntentFilterForActivity(launcher, main);
		FragmentTabs tabs = open(new MockResponse().setBody(menu));
		RecyclerView list = menuList(tabs);

		Intent started = tap(tabs, list, 2);
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The placeholders are filled from preferences: username 13900000000, orgid jg1, password
		// pw.
		assertEquals("xxapp://open?user=13900000000&org=jg1&pwd=pw", started.getDataString());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
		assertEquals("pa", started.getPackage());
		// Row 3's isNewTask=false drops FLAG_ACTIVITY_NEW_TASK, leaving the flags at 0.
		assertEquals(0, tap(tabs, list, 3).getFlags());
		assertEquals(launcher, tap(tabs, list, 4).getComponent());
	}

	@Test
	public void missingAppDownloadsAndInstalls() throws Exception {
		byte[] apk = new byte[100000];
		FragmentTabs tabs = open(new MockResponse().setBody(menu),
				new MockResponse().setBody(new Buffer().write(apk)).throttleBody(25000, 100, TimeUnit.MILLISECONDS));
		// pb is not installed, so the tap starts nothing at once and shows the download dialog.
		assertNull(tap(tabs, menuList(tabs), 5));
		View dialog = ((DialogFragment) progressDialog(tabs)).getDialog().getWindow().getDecorView();
		assertEquals("正在下载...", text(dialog, R.id.progress_title));
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(tabs).getNextStartedActivity()) != null);
		assertEquals("100%", text(dialog, R.id.progress_left));
		// The dialog shows 100% and is removed by the time the installer is started.
		assertNull(progressDialog(tabs));
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals("application/vnd.android.package-archive", started[0].getType());
		assertEquals("com.telrolia.czslIM.fileprovider", started[0].getData().getAuthority());
		// The installer reads the APK through the file provider's content URI, so it needs read
		// permission on that URI.
		assertTrue((started[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The APK is saved in the cache directory as patrol.apk, the last segment of its URL, with
		// every byte intact.
		assertArrayEquals(apk, Files.readAllBytes(new File(app().getCacheDir(), "patrol.apk").toPath()));
	}

	@Test
	public void downloadFailuresToast() throws Exception {
		FragmentTabs tabs = open(new MockResponse().setBody(menu), new MockResponse().setResponseCode(404));
		RecyclerView list = menuList(tabs);
		// Row 6 has no android_app_url, so it toasts at once and makes no request.
		tap(tabs, list, 6);
		assertEquals("下载地址未配置！", ShadowToast.getTextOfLatestToast());
		tap(tabs, list, 5);
		waitFor(() -> "下载失败！".equals(ShadowToast.getTextOfLatestToast()));
		// The 404 for row 5's download toasts a failure and removes the progress dialog.
		assertNull(progressDialog(tabs));
	}
}
