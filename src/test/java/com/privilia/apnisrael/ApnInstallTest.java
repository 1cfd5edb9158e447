/*
 * Exercises the install that writes APN rows itself, on a device that reports API level 10. Each
 * test registers an in-memory provider under authority "telephony". pick() sets the SIM operator
 * and clicks an operator button. rows(), preferred() and summary() then read back the table, the
 * preferred APN and the summary dialog. Only the first pick of a test builds the activity, so
 * later picks reuse it and ignore their sim argument.
 */
package com.privilia.apnisrael;

import static com.privilia.apnisrael.Dialogs.answer;
import static com.privilia.apnisrael.Dialogs.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import device.ApnTableProvider;

/** Direct install on a device before Android 4.0, against the APN table stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApnInstallTest {

	private final int sdk = Build.VERSION.SDK_INT;
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private ApnIsraelActivity activity;
	private ApnTableProvider table;

	@Before
	public void olderDevice() {
		// 10 is below Android 4.0's API level 14, and it must be set before the activity is
		// created.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
		table = Robolectric.setupContentProvider(ApnTableProvider.class, "telephony");
	}

	@After
	public void restoreSdk() {
		table.shutdown();
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
	}

	private void pick(String sim, int button) {
		if (activity == null) {
			TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.TELEPHONY_SERVICE);
			shadowOf(tm).setSimOperator(sim);
			activity = Robolectric.setupActivity(ApnIsraelActivity.class);
		}
		activity.findViewById(button).performClick();
	}

	private String summary() {
		// The summary is looked up only after the main-looper clock moves 1.5 s, so delayed
		// main-thread work has already run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return shadowOf(dialog("סיכום התקנות")).getMessage().toString();
	}

	private String rows() {
		StringBuilder rows = new StringBuilder();
		// Ordering by _id keeps insert order. Each row prints as name/numeric; so a row with
		// numeric 42507 ends in "/42507;".
		Cursor c = resolver.query(ApnDBHandler.APN_TABLE_URI, new String[] { "name", "numeric" },
				null, null, "_id");
		while (c.moveToNext())
			rows.append(c.getString(0)).append('/').append(c.getString(1)).append(';');
		c.close();
		return rows.toString();
	}

	private String preferred() {
		Cursor c = resolver.query(ApnDBHandler.PREFERRED_APN_URI, new String[] { "name" }, null, null, null);
		String name = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return name;
	}

	@Test
	public void pickInstallsInternetAndMmsAndPrefersInternet() {
		pick("42507", R.id.btHot);
		assertEquals("HOT Mobile 3G/42507;HOT Mobile MMS/42507;", rows());
		assertEquals("HOT Mobile 3G", preferred());
		assertEquals("הגדרות אינטרנט הותקנו בהצלחה!\nהגדרות MMS הותקנו בהצלחה!", summary());
	}

	@Test
	public void homeCellularInstallsInternetOnly() {
		pick("42515", R.id.btHome);
		assertEquals("Home Celullar/42515;", rows());
		assertEquals("הגדרות אינטרנט הותקנו בהצלחה!\nהגדרות MMS לא הותקנו במערכת", summary());
	}

	@Test
	public void existingSettingsAreReplacedOnYesAndKeptOnNo() {
		pick("42507", R.id.btHot);
		summary();
		// The same activity picks again while its rows exist, which brings up the
		// existing-settings dialog. Yes replaces the rows and no keeps them.
		pick("42507", R.id.btHot);
		answer("הגדרות קיימות", DialogInterface.BUTTON_POSITIVE);
		assertEquals("HOT Mobile 3G/42507;HOT Mobile MMS/42507;", rows());
		assertEquals("HOT Mobile 3G", preferred());
		summary();

		pick("42507", R.id.btHot);
		answer("הגדרות קיימות", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("HOT Mobile 3G/42507;HOT Mobile MMS/42507;", rows());
	}

	@Test
	public void aTableThatGivesNoCursorStillEndsWithTheSummary() {
		// Registers null for the authority, so the app's table queries give no cursor. The test
		// only requires that the summary dialog still appears.
		ShadowContentResolver.registerProviderInternal("telephony", null);
		pick("42507", R.id.btHot);
		summary();
	}

	@Test
	public void mismatchedSimAsksAndNoStops() {
		// 42501 differs from the 42507 that btHot writes, so the mismatch dialog appears, and no
		// stops the install before any row is written.
		pick("42501", R.id.btHot);
		answer("אי התאמה", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("", rows());
	}

	@Test
	public void handlerUpdatesRowsAndDeletesOnlyExistingOnes() {
		ApnDBHandler handler = new ApnDBHandler(RuntimeEnvironment.getApplication());
		String[] apn = { "name", "Old", "apn", "a", "mcc", "425", "mnc", "07" };
		// The array alternates keys and values, and the returned id names the new row.
		int id = handler.InsertAPN(apn);
		assertTrue(handler.updateAPN(id, new String[] { "name", "New", "apn", "a", "mcc", "425", "mnc", "08" }));
		// numeric is rebuilt from mcc and mnc: 425 and 08 give 42508.
		assertEquals("New/42508;", rows());
		// Only mcc and mnc match here, since name and apn differ, yet the same row is found.
		assertEquals(id, handler.apnExists(new String[] { "name", "x", "apn", "x", "mcc", "425", "mnc", "08" }));
		assertFalse(handler.deleteAPN(id + 1));
		assertTrue(handler.deleteAPN(id));
		assertEquals("", rows());
	}
}
