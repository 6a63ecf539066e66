/*
 * Static helpers for the Robolectric tests. idle() drains the main looper, and waitFor keeps
 * draining until a condition holds. table() expects its query callback to have run by the time
 * idle returns. record and table write and list cloud rows, offline() clears the active network,
 * and dialogText and clickDialog act on the latest dialog.
 */
package com.telrolia.jsyIM;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.telrolia.jsyIM.util.SharePreferenceUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: the main thread, the preferences, the cloud's tables, the dialogs. */
public class TestSupport {
	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The sign-in screen, not part of this code, binds the preferences; the tests do as it does. */
	public static SharePreferenceUtil prefs() {
		return SharePreferenceUtil.getInstance(app());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Ten-second deadline; once it has passed, the assertion fails the test.
		long end = System.currentTimeMillis() + 10000;
		// Drains before each check, so work queued by the last drain also runs.
		for (idle(); !done.getAsBoolean(); idle()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	public static void offline() {
		// A null active network is what ImHelper.isNetWork reads as offline.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	public static AVObject record(String className, Object... keyValues) {
		AVObject object = new AVObject(className);
		// keyValues alternates key and value; an odd count throws at keyValues[i + 1].
		for (int i = 0; i < keyValues.length; i += 2) {
			object.put((String) keyValues[i], keyValues[i + 1]);
		}
		object.saveInBackground();
		return object;
	}

	public static List<AVObject> table(String className) {
		final List<AVObject> found = new ArrayList<>();
		new AVQuery<AVObject>(className).findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				found.addAll(list);
			}
		});
		idle();
		return found;
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String dialogText(int id) {
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
	}

	public static void clickDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// Drains afterwards so that dismissal and anything the click queued have run before the
		// caller asserts.
		idle();
	}
}
