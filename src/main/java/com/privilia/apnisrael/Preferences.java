/*
 * Shows the check boxes declared in the prefs XML. PreferenceActivity saves each change to the
 * default shared preferences, where the tests read pref_guide.
 */
package com.privilia.apnisrael;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// Holds the "pref_guide" check box that CheckIfIcsOrHigher reads
public class Preferences extends PreferenceActivity
{
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
	}
}
