/*
 * Opens screens from the main activity's menu and builds the started activity from the recorded
 * intent. About (Menu.FIRST + 1) must show the manifest version. Preferences (Menu.FIRST + 3) must
 * show pref_guide checked and store it unchecked after one click.
 */
package com.privilia.apnisrael;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	private Intent startedFromMenu(int itemId) {
		ApnIsraelActivity main = Robolectric.setupActivity(ApnIsraelActivity.class);
		shadowOf(main).clickMenuItem(itemId);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void aboutShowsTheManifestVersion() {
		Intent intent = startedFromMenu(Menu.FIRST + 1);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals("גרסה 1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
	}

	@SuppressWarnings("deprecation")
	@Test
	public void preferencesShowGuideCheckedAndStoreItsUnchecking() {
		Intent intent = startedFromMenu(Menu.FIRST + 3);
		Preferences prefs = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		CheckBoxPreference guide = (CheckBoxPreference) prefs.findPreference("pref_guide");
		assertTrue(guide.isChecked());

		ListView list = prefs.getListView();
		// populateItems lays out the list rows, so the click on position 0 reaches the pref_guide
		// box.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		// The default of true makes the check fail if nothing was stored.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(prefs).getBoolean("pref_guide", true));
	}
}
