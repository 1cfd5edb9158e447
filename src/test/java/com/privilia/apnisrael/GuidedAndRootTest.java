/*
 * Runs the app at Robolectric's default API level with SIM 42507 and covers what follows an
 * operator pick. That includes the root-or-guided dialog and guided mode, which starts the overlay
 * service and the system APN settings screen and stops the overlay after 72 s or when the activity
 * is destroyed. It also covers the root jobs that copy the app to /system or move it back. The
 * device.root and device.shell system properties grant root or force shell timeouts, and the
 * commands are checked from the log tag "RootShell".
 */
package com.privilia.apnisrael;

import static com.privilia.apnisrael.Dialogs.answer;
import static com.privilia.apnisrael.Dialogs.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Menu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Android 4.0+ as a user app: the root/guided choice, guided mode, the root shell jobs. */
@RunWith(RobolectricTestRunner.class)
public class GuidedAndRootTest {

	/**
	 * This is the second command of the root install. Because of &&, the chmod and the rm run only
	 * if the copy before them succeeded.
	 */
	private static final String COPY = "cat /data/app/com.privilia.apnisrael* > /system/app/apnisrael.apk && chmod 0644 /system/app/apnisrael.apk && rm /data/app/com.privilia.apnisrael*";

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<ApnIsraelActivity> controller;
	private ApnIsraelActivity activity;

	@Before
	public void launch() {
		// Matches btHot's operator code, so no mismatch dialog comes between the pick and the
		// choice.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("42507");
		controller = Robolectric.buildActivity(ApnIsraelActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void refuseRoot() {
		// These properties are global to the JVM, and clearing them keeps root from carrying over
		// into the next test.
		System.clearProperty("device.root");
		System.clearProperty("device.shell");
	}

	private void pickHot() {
		activity.findViewById(R.id.btHot).performClick();
	}

	/** Checks that guided mode started the overlay with HOT Mobile's arrays and the APN settings. */
	private Intent guideStarted() {
		// Each call consumes one recorded start, so a second call returns the next one or null.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(FloatingView.class.getName(), service.getComponent().getClassName());
		// Index 1 holds the value after the first key, which is each array's name.
		assertEquals("HOT Mobile 3G", service.getStringArrayExtra("apnDataInt")[1]);
		assertEquals("HOT Mobile MMS", service.getStringArrayExtra("apnDataMMS")[1]);
		assertEquals("android.settings.APN_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
		return service;
	}

	private List<String> rootCommands() {
		List<String> commands = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RootShell"))
			commands.add(item.msg);
		return commands;
	}

	@Test
	public void pickAsksRootOrGuidedUnlessGuideIsUnchecked() {
		pickHot();
		// With pref_guide at its default, the pick stops at the choice dialog and starts nothing.
		dialog("גישה חסומה");
		assertNull(shadowOf(app).getNextStartedService());

		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_guide", false).commit();
		pickHot();
		guideStarted();
	}

	@Test
	public void guidedModeStartsOverlayAndSettingsAndStopsIt72sLater() {
		pickHot();
		answer("גישה חסומה", DialogInterface.BUTTON_NEUTRAL);
		Intent service = guideStarted();
		// At 71 s the service still runs, and one more second crosses the 72 s mark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(71));
		assertNull(shadowOf(app).getNextStoppedService());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(service, shadowOf(app).getNextStoppedService());
	}

	@Test
	public void destroyingTheActivityStopsTheGuide() {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_guide", false).commit();
		pickHot();
		Intent service = guideStarted();
		controller.pause().stop().destroy();
		assertEquals(service, shadowOf(app).getNextStoppedService());
	}

	@Test
	public void rootCopiesTheAppToSystemAndOffersReboot() {
		System.setProperty("device.root", "yes");
		pickHot();
		answer("גישה חסומה", DialogInterface.BUTTON_POSITIVE);
		// Positive in the choice dialog asks for root, and positive here confirms it. The remount
		// is logged before the copy.
		answer("הרשאות רוט", DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("mount -o remount,rw /system/", COPY), rootCommands());
		// The reboot offer is only expected after 1.5 s on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		answer("הפעלה מחדש", DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("mount -o remount,rw /system/", COPY, "reboot"), rootCommands());
	}

	@Test
	public void withoutRootOffersGuidedMode() {
		pickHot();
		answer("גישה חסומה", DialogInterface.BUTTON_POSITIVE);
		answer("גישה מוגבלת", DialogInterface.BUTTON_POSITIVE);
		guideStarted();
		assertEquals(List.of(), rootCommands());
	}

	@Test
	public void aShellTimeoutEndsTheProgressOfTheCopyAndTheRemove() {
		System.setProperty("device.root", "yes");
		System.setProperty("device.shell", "timeout");
		pickHot();
		answer("גישה חסומה", DialogInterface.BUTTON_POSITIVE);
		answer("הרשאות רוט", DialogInterface.BUTTON_POSITIVE);
		// Every shell command throws TimeoutException here, yet the progress dialog must end up
		// closed, not left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Menu.FIRST + 2 is the remove item.
		shadowOf(activity).clickMenuItem(Menu.FIRST + 2);
		answer("הסרת יישום", DialogInterface.BUTTON_POSITIVE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void removeMovesTheAppBackToUserAndOffersReboot() {
		System.setProperty("device.root", "yes");
		shadowOf(activity).clickMenuItem(Menu.FIRST + 2);
		answer("הסרת יישום", DialogInterface.BUTTON_POSITIVE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		dialog("הפעלה מחדש");
		// The ; after the first rm lets the copy back run even when that rm fails, while the
		// remaining steps are chained with &&.
		assertEquals(List.of("mount -o remount,rw /system/",
				"rm /data/app/com.privilia.apnisrael*; cat /system/app/apnisrael.apk > /data/app/com.privilia.apnisrael.apk && chmod 0644 /data/app/com.privilia.apnisrael.apk && rm /system/app/apnisrael.apk "),
				rootCommands());
	}
}
