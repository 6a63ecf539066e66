/*
 * Drives GroupStructureActivity under Robolectric with two organizations, jg1 and jg2. Before each
 * test a user is signed in, preferences are bound and an OrgAppConfig row is saved for jg1 only,
 * so choosing jg2 takes the failed-load branch. One test walks offline alerts, cancelling, a
 * failed load and a successful entry into FragmentTabs; the other checks which AccountActivation
 * rows are claimed, updated or added.
 */
package com.telrolia.jsyIM.activity;

import static com.telrolia.jsyIM.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.telrolia.jsyIM.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupStructureActivityTest {
	@Before
	public void signIn() {
		AVObject.resetCloud();
		AVUser.signIn("13900000000");
		prefs();
		record("OrgAppConfig", "orgId", "jg1", "appId", "cp2018004", "config", "{\"title\":\"水利局\",\"topbarBg\":\"#336699\"}");
	}

	private GroupStructureActivity open() {
		ArrayList<HashMap<String, String>> groups = new ArrayList<HashMap<String, String>>();
		for (String[] group : new String[][]{{"水利局", "jg1"}, {"水文站", "jg2"}}) {
			groups.add(new HashMap<String, String>());
			groups.get(groups.size() - 1).put("jgname", group[0]);
			groups.get(groups.size() - 1).put("mechainsmid", group[1]);
		}
		// Only jg2 carries its own cpnumber; choosing jg1 later still stores cp2018004, the app id
		// of its config row.
		groups.get(1).put("cpnumber", "cp2019001");
		Intent intent = new Intent(app(), GroupStructureActivity.class).putExtra("login", "13900000000").putExtra("groupslist", groups);
		return Robolectric.buildActivity(GroupStructureActivity.class, intent).setup().get();
	}

	private void choose(GroupStructureActivity activity, int position) {
		// The row click opens a confirm dialog, and btn_pos accepts it.
		activity.mlistview.performItemClick(null, position, position);
		clickDialog(R.id.btn_pos);
	}

	@Test
	public void choosingAnOrganizationOpensItsMenu() {
		NetworkInfo network = app().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		offline();
		GroupStructureActivity activity = open();
		assertEquals("网络连接错误，请检查网络", dialogText(R.id.txt_msg));
		activity.mlistview.performItemClick(null, 0, 0);
		// Offline, a row click shows another network alert instead of the confirm dialog, which
		// makes two with the one from startup.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertEquals("网络连接错误，请检查网络", dialogText(R.id.txt_msg));
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);

		// A fresh row view from the adapter checks the second organization's name binding.
		assertEquals("水文站", text(activity.mlistview.getAdapter().getView(1, null, activity.mlistview), R.id.groupname));
		activity.mlistview.performItemClick(null, 0, 0);
		assertEquals("进入机构", dialogText(R.id.txt_title));
		assertEquals("水利局", dialogText(R.id.txt_msg));
		assertEquals("取消", dialogText(R.id.btn_neg));
		clickDialog(R.id.btn_neg);
		assertNull(prefs().getString("mechainsmid", null));

		// No config for this organization: the waiting dialog closes, a toast shows, the screen stays.
		choose(activity, 1);
		// jg2's cpnumber is stored even though its config then fails to load.
		assertEquals("cp2019001", prefs().getString("cpnumber", ""));
		assertEquals("加载机构配置失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		choose(activity, 0);
		// The waiting dialog carries the load_waiting text and is closed once loading ends.
		assertEquals(activity.getString(R.string.load_waiting), dialogText(R.id.loading_msg));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("cp2018004 水利局 jg1", prefs().getString("cpnumber", "") + " " + prefs().getString("jgname", "")
				+ " " + prefs().getString("mechainsmid", ""));
		assertTrue(prefs().getBoolean("logininfo_180524", false));
		// The defaults of true mean that a key which was never written also fails this check.
		assertFalse(prefs().getBoolean("startgo", true) || prefs().getBoolean("TXL_OK", true));
		AVObject account = table("AccountActivation").get(0);
		for (String key : new String[]{"user", "activationTime", "loginLastTime"}) {
			assertNotNull(account.getString(key));
		}
		assertEquals("jg1 水利局 13900000000 cp2018004", account.getString("orgId") + " " + account.getString("orgName")
				+ " " + account.getString("login") + " " + account.getString("appId"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		// Exactly the two flags ImHelper adds; the extra is not part of getFlags.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
		// FragmentTabs built from the captured intent reads mechainsmid jg1 and its cached config,
		// so it shows that config's title.
		FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class, started).setup().get();
		assertEquals("水利局", text(tabs.getWindow().getDecorView(), R.id.title_self_title));
	}

	@Test
	public void accountRecordsFollowTheBranches() {
		// One record with a blank orgId: claimed.
		AVObject first = record("AccountActivation", "appId", "cp2018004", "login", "13900000000", "orgId", "");
		// The blank record is claimed in place: the count stays 1, and the row now holds jg1 and
		// an activation time.
		choose(open(), 0);
		assertEquals(1, table("AccountActivation").size());
		assertEquals("jg1", first.getString("orgId"));
		assertNotNull(first.getString("activationTime"));

		// One record of this organization: updated; of another: a second record added.
		first.put("loginLastTime", "before");
		choose(open(), 0);
		assertEquals(1, table("AccountActivation").size());
		assertNotEquals("before", first.getString("loginLastTime"));
		// jg2 does not match the single jg1 record, so a second row is added and the first keeps
		// jg1.
		choose(open(), 1);
		List<AVObject> records = table("AccountActivation");
		AVObject second = records.get(1);
		assertEquals("jg2", second.getString("orgId"));
		assertEquals("jg1", first.getString("orgId"));

		// Several records: the matching one updated, or else a new one added.
		first.put("loginLastTime", "before");
		second.put("loginLastTime", "before");
		// With two rows, only the jg2 row is touched; first keeps its marker.
		choose(open(), 1);
		assertEquals(2, table("AccountActivation").size());
		assertEquals("before", first.getString("loginLastTime"));
		assertNotEquals("before", second.getString("loginLastTime"));
		// With several records nothing is claimed, so once first no longer holds jg1, choosing jg1
		// adds a third row.
		first.put("orgId", null);
		choose(open(), 0);
		records = table("AccountActivation");
		assertEquals(3, records.size());
		assertEquals("jg1", records.get(2).getString("orgId"));
	}
}
