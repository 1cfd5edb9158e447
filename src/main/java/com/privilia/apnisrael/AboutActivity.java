/*
 * Inflates the about layout and sets tvVersion to a Hebrew prefix plus the installed package's
 * versionName, read from the package manager.
 */
package com.privilia.apnisrael;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

// Shows the app's version and the copyright line
public class AboutActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
		try
		{
			tvVersion.setText("גרסה " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// A missing package only prints the trace, and tvVersion keeps its layout text.
			e.printStackTrace();
		}
	}
}
