/*
 * Drives the organisation-switching screen under Robolectric against the in-memory cloud tables.
 * signIn seeds a signed-in user with three OrgAppUser rows, one cloud config and jg1 as the
 * current org. open starts the screen for that login, row builds a list row from the adapter, and
 * confirm taps a row, presses the dialog's positive button and returns the next started activity.
 * The two tests check the list, the chosen org written to preferences and to AccountActivation,
 * and the jump to FragmentTabs, first online and then offline from cached data.
 */
package com.telrolia.jsyIM.activity;

import static com.telrolia.jsyIM.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.telrolia.jsyIM.R;
import com.telrolia.jsyIM.helper.ImHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SwitchStructureActivityTest {
	@Before
	public void signIn() {
		// The tables are static, so they are emptied here to keep rows saved by an earlier test
		// out of this one.
		AVObject.resetCloud();
		AVUser user = AVUser.signIn("13900000000");
		record("OrgAppUser", "user", user, "orgId", "jg1", "orgName", "水利局", "appId", "cp2018004");
		// This row has another appId; the first count of 2 in switchesOnline shows it is left out
		// by default.
		record("OrgAppUser", "user", user, "orgId", "jg5", "orgName", "别的应用", "appId", "cp2019001");
		record("OrgAppUser", "user", user, "orgId", "jg2", "orgName", "水文站", "appId", "cp2018004");
		// Only jg2 has a cloud config, and switching to jg2 is what makes getConfig return this
		// title.
		record("OrgAppConfig", "orgId", "jg2", "appId", "cp2018004", "config", "{\"title\":\"水文站\"}");
		// jg1 is the current org, which is why row 0 shows choice_img and row 1 hides it.
		prefs().setValue("mechainsmid", "jg1");
	}

	private SwitchStructureActivity open() {
		Intent intent = new Intent(app(), SwitchStructureActivity.class).putExtra("login", "13900000000");
		return Robolectric.buildActivity(SwitchStructureActivity.class, intent).setup().get();
	}

	private View row(SwitchStructureActivity activity, int position) {
		// Builds a fresh row view from the adapter, so the check does not depend on which rows are
		// laid out on screen.
		return activity.mlistview.getAdapter().getView(position, null, activity.mlistview);
	}

	private Intent confirm(SwitchStructureActivity activity, int position) {
		activity.mlistview.performItemClick(null, position, position);
		clickDialog(R.id.btn_pos);
		// This is null when the switch starts nothing, as in the offline failure case.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void switchesOnline() {
		// With this row first, the row the switch adds sits at index 1, where its orgId is read
		// below.
		record("AccountActivation", "appId", "cp2018004", "login", "13900000000");
		SwitchStructureActivity activity = open();
		assertEquals("请稍候...", dialogText(R.id.loading_msg));
		// The loading dialog showed its text and was already dismissed when setup returned,
		// because the query answer is posted to the main looper.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, activity.mlistview.getAdapter().getCount());
		assertEquals("水利局", text(row(activity, 0), R.id.groupname));
		assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.choice_img).getVisibility());
		assertEquals(View.GONE, row(activity, 1).findViewById(R.id.choice_img).getVisibility());
		assertEquals("水文站", ImHelper.getInstance().getInfo(activity).get(1).get("jgname"));

		// Tapping the current org opens no new dialog: the one shown dialog is still the loading
		// dialog.
		activity.mlistview.performItemClick(null, 0, 0);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		activity.mlistview.performItemClick(null, 1, 1);
		assertEquals("水文站", dialogText(R.id.txt_msg));
		Intent started = confirm(activity, 1);
		assertEquals("水文站", prefs().getString("jgname", ""));
		assertEquals("jg2", prefs().getString("mechainsmid", ""));
		assertEquals("jg2", table("AccountActivation").get(1).getString("orgId"));
		assertEquals("水文站", ImHelper.getInstance().getConfig(activity, "jg2").optString("title"));
		assertEquals(FragmentTabs.class.getName(), started.getComponent().getClassName());
		// Both flags together make FragmentTabs replace the whole task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());

		prefs().setValue("usingorganization", true);
		// With usingorganization set, all three OrgAppUser rows are listed, so the jg5 row for the
		// other appId now appears.
		assertEquals(3, open().mlistview.getAdapter().getCount());
	}

	@Test
	public void switchesOfflineFromTheCache() {
		record("OrgAppUser", "user", AVUser.getCurrentUser(), "orgId", "jg4", "orgName", "水政科", "appId", "cp2018004");
		// The online open comes first, so the offline open can still list the orgs, with jg4 at
		// row 2.
		open();
		// jg2's config is cached under config_jg2, while jg4 has no config anywhere; only the
		// switch to jg2 can then succeed offline.
		prefs().setValue("config_jg2", "{\"title\":\"水文站\"}");
		AVObject.setUnreachable(true);
		offline();
		SwitchStructureActivity activity = open();
		assertEquals("水政科", text(row(activity, 2), R.id.groupname));

		// The switch to jg4 starts nothing, shows the network error and leaves mechainsmid at jg1.
		assertNull(confirm(activity, 2));
		assertEquals("网络连接错误，请检查网络", dialogText(R.id.txt_msg));
		assertEquals("jg1", prefs().getString("mechainsmid", ""));

		Intent started = confirm(activity, 1);
		assertEquals("jg2", prefs().getString("mechainsmid", ""));
		assertEquals(FragmentTabs.class.getName(), started.getComponent().getClassName());
		assertEquals("loginSuccess", started.getStringExtra("loginSuccess"));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
		assertTrue(activity.isFinishing());
		AVObject.setUnreachable(false);
		// The offline switch to jg2 wrote no AccountActivation row.
		assertTrue(table("AccountActivation").isEmpty());
	}
}
