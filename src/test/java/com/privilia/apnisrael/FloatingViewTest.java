/*
 * Drives the guide overlay as a started service. guide() sets the SIM and unchecks pref_guide so a
 * pick goes straight to guided mode, then clicks an operator. It takes the intent of the service
 * that the click started, starts FloatingView with it, and keeps the added window that contains
 * tvText. tap() clicks a control in that window and returns tvText, and field() builds the
 * expected text for one field step. The tests walk the steps, copy, minimize, move and close.
 */
package com.privilia.apnisrael;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The guide overlay, started by the app's guided mode as the device would start it. */
@RunWith(RobolectricTestRunner.class)
public class FloatingViewTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private FloatingView service;
	private Intent intent;
	private View window;

	private void guide(String sim, int button) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(sim);
		ApnIsraelActivity activity = Robolectric.setupActivity(ApnIsraelActivity.class);
		// commit writes at once, so the click right after already sees the box unchecked and skips
		// the root-or-guided dialog.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_guide", false).commit();
		activity.findViewById(button).performClick();
		intent = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(FloatingView.class, intent).create().startCommand(0, 1).get();
		// If no window holds tvText, window stays null and every later view() call fails.
		for (View view : windows())
			if (view.findViewById(R.id.tvText) != null)
				window = view;
	}

	private List<View> windows() {
		WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	private View view(int id) {
		return window.findViewById(id);
	}

	private String tap(int id) {
		view(id).performClick();
		return text();
	}

	private String text() {
		return ((TextView) view(R.id.tvText)).getText().toString();
	}

	private static String field(String label, String value) {
		// For example, field("APN", "net.hotm") gives the quoted label, the Hebrew phrase, a
		// newline and then the quoted value.
		return "\"" + label + "\" את הערך:\n\"" + value + "\"";
	}

	@Test
	public void walksEachFieldCopiesAndGoesOnToTheMmsPass() {
		guide("42507", R.id.btHot);
		assertTrue(text().contains("\"APN חדש\""));
		assertTrue(tap(R.id.btNext).startsWith("כעת נעבור"));
		assertTrue(tap(R.id.btNext).contains(field("שם", "HOT Mobile 3G")));
		assertTrue(tap(R.id.btNext).contains(field("APN", "net.hotm")));
		// Copy is pressed on the APN step, so that step's value is what the clipboard must hold.
		view(R.id.btCopy).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("net.hotm", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(tap(R.id.btPrev).contains(field("שם", "HOT Mobile 3G")));
		// Prev went back to the name step. This Next returns to APN, so the following Next reaches
		// MCC.
		tap(R.id.btNext);
		assertTrue(tap(R.id.btNext).contains(field("MCC", "425")));
		assertTrue(tap(R.id.btNext).contains(field("MNC", "07")));
		assertTrue(tap(R.id.btNext).contains(field("סוג APN", "default")));
		assertTrue(tap(R.id.btNext).contains("ולאשר שמירת ה-APN"));
		assertTrue(tap(R.id.btNext).contains("כעת נגדיר את הגדרות ה-MMS"));
		tap(R.id.btNext);
		String[] mms = { "שם", "HOT Mobile MMS", "APN", "mms.hotm", "MCC", "425", "MNC", "07",
				"MMSC", "http://mms.hotmobile.co.il", "שרת proxy של MMS", "80.246.131.99",
				"יציאת MMS", "80", "סוג APN", "mms" };
		// i walks the label/value pairs at 0, 2, ... 14, with one Next per MMS field.
		for (int i = 0; i < mms.length; i += 2)
			assertTrue(tap(R.id.btNext).contains(field(mms[i], mms[i + 1])));
		tap(R.id.btNext);
		assertTrue(tap(R.id.btNext).startsWith("ליציאה"));
		// On the last step Next is hidden but not removed, so it still keeps its place in the
		// layout.
		assertEquals(View.INVISIBLE, view(R.id.btNext).getVisibility());
	}

	@Test
	public void homeCellularEndsAfterItsInternetFields() {
		guide("42515", R.id.btHome);
		tap(R.id.btNext);
		// Four field steps follow the intro, and none may print a missing value as null.
		for (int i = 0; i < 4; i++)
			assertFalse(tap(R.id.btNext).contains("null"));
		tap(R.id.btNext);
		assertTrue(tap(R.id.btNext).contains("ליציאה"));
		assertEquals(View.INVISIBLE, view(R.id.btNext).getVisibility());
	}

	@Test
	public void minimizeMoveAndCloseTheWindow() {
		guide("42507", R.id.btHot);
		tap(R.id.btNext);
		int[] ids = { R.id.tvText, R.id.btPrev, R.id.btCopy, R.id.btNext };
		// Copy is invisible on this intro step, and restoring must bring back exactly these
		// states.
		int[] shown = { View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE };
		tap(R.id.btMinimize);
		// Minimizing uses GONE, so the hidden controls take no space in the window.
		for (int id : ids)
			assertEquals(View.GONE, view(id).getVisibility());
		tap(R.id.btMinimize);
		for (int i = 0; i < ids.length; i++)
			assertEquals(shown[i], view(ids[i]).getVisibility());

		tap(R.id.btMoveUp);
		assertEquals(Gravity.TOP, ((WindowManager.LayoutParams) window.getLayoutParams()).gravity);
		assertEquals(View.INVISIBLE, view(R.id.btMoveUp).getVisibility());
		tap(R.id.btMoveDown);
		tap(R.id.btMoveDown);
		assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) window.getLayoutParams()).gravity);

		tap(R.id.btClose);
		assertFalse(windows().contains(window));
		// Close both removes the window and has the service stop itself.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aRestartAfterTheProcessIsKilledGetsTheIntentAgain() {
		guide("42507", R.id.btHot);
		// Start id 2 marks a later start. The service must ask to be restarted with its last
		// intent.
		assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(intent, 0, 2));
	}
}
