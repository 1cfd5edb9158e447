/*
 * Test helpers. dialog() takes the last AlertDialog that Robolectric recorded and asserts its
 * title. answer() clicks one of its buttons, then runs pending main-looper tasks so the click's
 * results exist before the next assertion.
 */
package com.privilia.apnisrael;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;

/** The dialog on top, checked by its title and answered as the user does. */
final class Dialogs {

	static AlertDialog dialog(String title) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	static void answer(String title, int which) {
		dialog(title).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
