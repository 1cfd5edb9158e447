/*
 * Checks the main screen. A SIM operator name set before creation appears after the label in
 * tvNetwork, all nine operator buttons are visible ImageButtons, and the menu item with id
 * Menu.FIRST finishes the activity.
 */
package com.privilia.apnisrael;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApnIsraelActivityTest {

	@Test
	public void mainScreenShowsSimOperatorAndNineOperators() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Set before setupActivity, whose create-start-resume run must already see the name.
		shadowOf(tm).setSimOperatorName("HOT mobile");
		ApnIsraelActivity activity = Robolectric.setupActivity(ApnIsraelActivity.class);

		assertEquals("מפעיל: HOT mobile",
				((TextView) activity.findViewById(R.id.tvNetwork)).getText().toString());
		int[] ids = { R.id.btHot, R.id.btOrange, R.id.btCellcom, R.id.btPele, R.id.btGolan,
				R.id.btRami, R.id.btHome, R.id.btYou, R.id.bt012 };
		for (int id : ids) {
			View button = activity.findViewById(id);
			// isShown also requires every ancestor to be visible, so a hidden container fails this
			// check.
			assertTrue(button instanceof ImageButton && button.isShown());
		}
	}

	@Test
	public void closeMenuItemFinishesTheActivity() {
		ApnIsraelActivity activity = Robolectric.setupActivity(ApnIsraelActivity.class);
		shadowOf(activity).clickMenuItem(android.view.Menu.FIRST);
		assertTrue(activity.isFinishing());
	}
}
