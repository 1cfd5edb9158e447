package com.privilia.apnisrael;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.RootToolsException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class ApnIsraelActivity extends Activity implements View.OnClickListener
{
	private TelephonyManager telephonyManager;
	
	private ImageButton btHot;
	private ImageButton btOrange;
	private ImageButton btCellcom;
	private ImageButton btPele;
	private ImageButton btRami;
	private ImageButton btGolan;
	private ImageButton btHome;
	private ImageButton btYou;
	private ImageButton bt012;
	
	private ApnDBHandler dbHandler;
	
	private boolean intApnExist;
	private boolean mmsApnExist;
	private boolean hasMMS = false;
	private boolean installing = false;
	private boolean stepByStep = false;
	
	private SharedPreferences prefs;
	
	private Intent serviceIntent;
	private Handler stopTimer;
	private Runnable stopServiceTask;
	
	private String[] tmpStrInt;
	private String[] tmpStrMms;
	
	// APN Details
    private final String[] hotMobileInternet =	{"name", "HOT Mobile 3G" , "apn", "net.hotm" , "mcc", "425", "mnc", "07", "type", "default" };
    private final String[] hotMobileMMS = 		{"name", "HOT Mobile MMS", "apn", "mms.hotm", "mcc", "425", "mnc", "07", "mmsc", "http://mms.hotmobile.co.il", "mmsproxy", "80.246.131.99", "mmsport", "80", "type", "mms" };
    
    private final String[] orangeInternet =		{"name", "Orange 3G", 	 "apn", "uinternet", "mcc", "425", "mnc", "01", "type", "default,supl"};
    private final String[] orangeMMS =			{"name", "Orange MMS", 	 "apn", "uwap.orange.co.il", "mcc", "425", "mnc", "01", "mmsc", "http://192.168.220.15/servlets/mms", "mmsproxy", "192.118.11.55", "mmsport", "8080", "type", "mms" };
    
    private final String[] cellcomInternet =	{"name", "Cellcom 3G",	 "apn", "sphone", "mcc", "425", "mnc", "02", "type", "default,supl"};
    private final String[] cellcomMMS =			{"name", "Cellcom MMS",  "apn", "mms", "mcc", "425", "mnc", "02", "mmsc", "http://mms.cellcom.co.il", "mmsproxy", "172.31.29.38", "mmsport", "8080", "type", "mms"};
    
    private final String[] peleInternet =		{"name", "Pelephone 3G", "apn", "sphone.pelephone.net.il",  "mcc", "425", "mnc", "03", "user", "pcl@3g", "password", "pcl", "type", "default,internet,supl"};;
    private final String[] peleMMS =			{"name", "Pelephone MMS", "apn", "mms.pelephone.net.il", "mcc", "425", "mnc", "03", "mmsc", "http://mmsu.pelephone.net.il", "mmsproxy", "10.170.9.54", "mmsport", "9093", "server", "pelephone", "type", "mms"};
    
    private final String[] golanInternet =		{"name", "Golan Telecom 3G", "apn", "internet.golantelecom.net.il", "mcc", "425", "mnc", "08", "type", "default,dun"};
    private final String[] golanMMS =			{"name", "Golan Telecom MMS", "apn", "mms.golantelecom.net.il", "mcc", "425", "mnc", "08", "mmsc", "http://mmsc.golantelecom.co.il", "mmsproxy", "10.224.228.81", "mmsport", "80", "type", "mms"};

	private final String[] ramiInternet =		{"name", "Rami Levi 3G", "apn", "internet.rl", "mcc", "425", "mnc", "03", "user", "rl@3g", "password", "rl", "type", "default,internet,supl"};
	private final String[] ramiMMS =			{"name", "Rami Levi MMS", "apn", "internet.rl", "mcc", "425", "mnc", "03", "server", "pelephone", "mmsc", "http://mmsu.pelephone.net.il", "mmsproxy", "80.246.131.99", "mmsport", "9093", "user", "rl@3g", "password", "rl", "type", "mms"};	
	
	/**
	 * Home has no MMS array and no "type" pair. Its mcc and mnc still sit at index 5 and 7.
	 */
	private final String[] homeInternet =		{"name", "Home Celullar", "apn", "hcninternet", "mcc", "425", "mnc", "15"};
	
	private final String[] youInternet =		{"name", "YouPhone 3G", "apn", "data.youphone.co.il", "mcc", "425", "mnc", "14", "type", "default,supl"};
	private final String[] youMMS =				{"name", "YouPhone MMS", "apn", "data.youphone.co.il", "mcc", "425", "mnc", "14", "mmsc", "http://192.168.220.15/servlets/mms", "mmsport", "8080", "type", "mms"};
	
	private final String[] _012Internet =		{"name", "012 3G", "apn", "uinternet", "mcc", "425", "mnc", "01", "type", "default,supl"};
	private final String[] _012MMS =			{"name", "012 MMS", "apn", "uwap.orange.co.il", "mcc", "425", "mnc", "01", "mmsc", "http://192.168.220.15/servlets/mms", "mmsproxy", "192.118.11.55", "mmsport", "8080", "type", "mms"};
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // Show the SIM operator name
        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName  = telephonyManager.getSimOperatorName();
        TextView tvNetwork = (TextView) findViewById(R.id.tvNetwork);
        tvNetwork.setText("מפעיל: "+ operatorName);
        
        // Init Buttons
        initButtons();
        
        // Init DB
        dbHandler = new ApnDBHandler(this);
        
        // Init Preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
    }
    
    /**
     * SDK 14 is Android 4.0. From that version, a user app that is not at
     * /system/app/apnisrael.apk gets the root/guided choice unless "pref_guide" is false, and
     * false goes straight to guided mode.
     */
    private void CheckIfIcsOrHigher()
	{
		// Test if OS is ICS or higher in order to show the guide mode option
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
	    	// Check if the app is installed as system app
			if(!isSystemApp())
			{
				// Check if Guide Mode is checked
				if(prefs.getBoolean("pref_guide", true))
				{
					AlertDialog.Builder ad = new AlertDialog.Builder(this);
					
					ad.setTitle("גישה חסומה");
					ad.setMessage("החל מגרסת אנדרואיד 4.0 (קסטה) הוגבלה הגישה לניהול ושינוי הגדרות APN על ידי יישום משתמש.\nעל מנת לתת ליישום זה גישה להגדרות אלו יש צורך להפוך אותו ליישום מערכת, דבר זה אפשרי רק בתנאי שלמכשירך יש הרשאות רוט (ROOT).\nאם למכשירך יש הרשאות רוט נא לחץ \"רוט\" ואשר הרשאות, אם לא, נוכל להדריך אותך שלב שלב בהגדרת ה-APN. להדרכה לחץ \"מודרך\"\n\n(ניתן לקבוע \"מודרך\" כברירת בהעדפות)");
					ad.setPositiveButton("רוט", new DialogInterface.OnClickListener()
					{
						
						public void onClick(DialogInterface dialog, int which)
						{
							makeSystemApp();
							dialog.dismiss();
						}
					});
					ad.setNeutralButton("מודרך", new DialogInterface.OnClickListener()
					{
						
						public void onClick(DialogInterface dialog, int which)
						{
							// stepByStep is never reset in this class, so later installs in the
							// same activity also take the guided path.
							stepByStep = true;
							dialog.dismiss();
							// Start the Installation
							checkBeforeInstall();
						}
					});
					
					ad.create().show();
				}
				else // Just want to skip to step-by-step
				{
					stepByStep = true;
					checkBeforeInstall();
				}
				
			}
			else 
			{
				// Start the Installation
				checkBeforeInstall();
			}
			
		}
	    else // OS Before ICS, skip showing the guide-mode dialog
	    {
	    	// Start the Installation
	    	checkBeforeInstall();
	    }
	}
    
    private void stepByStep(String[] apnDataInt, String[] apnDataMMS)
    {
    	// Send the data fields to the floating view service
    	Bundle b = new Bundle();
    	// FloatingView receives the Internet and MMS arrays under these two extra keys. The MMS
    	// array may be null for Home.
    	b.putStringArray("apnDataInt", apnDataInt);
    	b.putStringArray("apnDataMMS", apnDataMMS);
    	
    	serviceIntent = new Intent(this, FloatingView.class);
    	serviceIntent.putExtras(b);
    	// Start the floating view service
    	startService(serviceIntent);
    	
    	
		if(stopTimer != null)
			stopTimer.removeCallbacks(stopServiceTask);
		stopTimer = new Handler();
		stopServiceTask = new Runnable()
		{	
			
			public void run()
			{
				// Stop the service
				stopService(serviceIntent);
			}
			
		};
		
		// Fallback stop after 72000 ms (72 s). onDestroy removes this callback and stops the
		// service.
		stopTimer.postDelayed(stopServiceTask, 72000); // Stop service after 72 seconds in case something happened and the service was not stopped
		
		// Start APN Settings activity
		Intent i = new Intent("android.settings.APN_SETTINGS");
		startActivityForResult(i, 0);
    }
    
    // Init Image buttons
    private void initButtons()
    {
    	btHot = (ImageButton) findViewById(R.id.btHot);
        btHot.setOnClickListener(this);
        
        btOrange = (ImageButton) findViewById(R.id.btOrange);
        btOrange.setOnClickListener(this);
        
        btCellcom = (ImageButton) findViewById(R.id.btCellcom);
        btCellcom.setOnClickListener(this);
        
        btPele = (ImageButton) findViewById(R.id.btPele);
        btPele.setOnClickListener(this);
        
        btRami = (ImageButton) findViewById(R.id.btRami);
        btRami.setOnClickListener(this);
        
        btGolan = (ImageButton) findViewById(R.id.btGolan);
        btGolan.setOnClickListener(this);
        
        btHome = (ImageButton) findViewById(R.id.btHome);
        btHome.setOnClickListener(this);
        
        btYou = (ImageButton) findViewById(R.id.btYou);
        btYou.setOnClickListener(this);
        
        bt012 = (ImageButton) findViewById(R.id.bt012);
        bt012.setOnClickListener(this);
    }

	public void onClick(View v)
	{
		// Choose a network and prepare its APN details
		tmpStrInt = null;
		tmpStrMms = null;
		
		switch (v.getId()) {
		case R.id.btHot:
			tmpStrInt = hotMobileInternet;
			tmpStrMms = hotMobileMMS;
			break;
		case R.id.btOrange:		
			tmpStrInt = orangeInternet;
			tmpStrMms = orangeMMS;
			break;
		case R.id.btCellcom:		
			tmpStrInt = cellcomInternet;
			tmpStrMms = cellcomMMS;
			break;
		case R.id.btPele:
			tmpStrInt = peleInternet;
			tmpStrMms = peleMMS;
			break;
		case R.id.btGolan:
			tmpStrInt = golanInternet;
			tmpStrMms = golanMMS;
			break;
		case R.id.btRami:
			tmpStrInt = ramiInternet;
			tmpStrMms = ramiMMS;
			break;
		case R.id.btHome:
			// tmpStrMms stays null here, so finishInstallation installs no MMS APN and the summary
			// reports MMS as not installed.
			tmpStrInt = homeInternet;
			break;
		case R.id.btYou:
			tmpStrInt = youInternet;
			tmpStrMms = youMMS;
			break;
		case R.id.bt012:
			tmpStrInt = _012Internet;
			tmpStrMms = _012MMS;
			break;

		default:
			break;
		}
		
		CheckIfIcsOrHigher();
	}
    
	private void checkBeforeInstall()
	{
		// Concatenates the values at index 5 (mcc) and 7 (mnc), for example "425" + "07" =
		// "42507", which is compared below with the SIM and network MCC+MNC. tmpStrInt must be
		// non-null and keep mcc and mnc in these slots.
		String numericAPN = tmpStrInt[5] + tmpStrInt[7];
		String numericSIM = telephonyManager.getSimOperator();
		String numericOperator = telephonyManager.getNetworkOperator();
		
		// Checks if SIM card's MNC/MCC is equals to the requested MNC/MCC
		if(!(numericAPN.equals(numericSIM)) && !(numericAPN.equals(numericOperator)))
		{
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setMessage("המפעילה שבחרת לא תואמת לנתונים שעל כרטיס ה-SIM, הגדרות אלו לא יופיעו ברשימת ה-APN.\nהאם להמשיך?")
			.setTitle("אי התאמה")
			.setPositiveButton("כן", new DialogInterface.OnClickListener()
			{
				
				public void onClick(DialogInterface dialog, int which)
				{
					// If it's step-by-step
					if(stepByStep)
						stepByStep(tmpStrInt, tmpStrMms);
					else
						prepareInstallation(tmpStrInt, tmpStrMms);
					
					dialog.dismiss();
				}
			})
			.setNegativeButton("לא", new DialogInterface.OnClickListener()
			{
		
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			
			adb.create().show();
		}
		else // APN Settings matches SIM card details (MNC/MCC)
		{
			// If it's step-by-step
			if(stepByStep)
				stepByStep(tmpStrInt, tmpStrMms);
			else
				prepareInstallation(tmpStrInt, tmpStrMms);
		}
		
		
	}
	
	private void prepareInstallation(final String[] strInt, final String[] strMMS)
	{
		// Does APN already set?
		int apnID = dbHandler.apnExists(strInt);
		int mmsID = (strMMS != null) ? dbHandler.apnExists(strMMS) : -1;
		
		// apnExists returns -1 when no matching APN row is found.
		intApnExist = apnID != -1;
		mmsApnExist = mmsID != -1;

		
		String existMessage = null;
		boolean showExist = false;
		
		if(intApnExist && mmsApnExist) // Both settings are exist (Internet & MMS)
		{
			existMessage = "אינטרנט ו-MMS";
			showExist = true;
		}
		else if (intApnExist || mmsApnExist) // Only one exist
		{
			existMessage = intApnExist ? "אינטרנט" : "MMS";
			showExist = true;
		}
		
		if(showExist)
		{
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("הגדרות קיימות");
			adb.setMessage("הגדרות "+existMessage+" למפעילה זאת כבר קיימות במערכת.\nהאם להחליף אותן?");
			// Not cancelable, so the user has to choose yes or no. Both choices decide which APNs
			// get inserted.
			adb.setCancelable(false);
			adb.setPositiveButton("כן", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if(intApnExist)
					{
						// Delete APN Internet
						dbHandler.deleteAPN(dbHandler.apnExists(strInt));
						// Clearing the flag makes finishInstallation insert a fresh row in place
						// of the deleted one.
						intApnExist = false; // Flag indicates that the APN is deleted
					}
					
					if(mmsApnExist)
					{
						// Delete APN MMS
						dbHandler.deleteAPN(dbHandler.apnExists(strMMS));
						mmsApnExist = false; // Flag indicates that the APN is deleted
					}

					// Install the APN Settings
					finishInstallation(strInt, strMMS);
					
					dialog.dismiss();
				}
			})
			.setNegativeButton("לא", new DialogInterface.OnClickListener()
			{
				
				public void onClick(DialogInterface dialog, int which)
				{
					// On "no", only the missing APN is installed. If both exist, nothing is
					// inserted and no summary is shown.
					if(!(intApnExist && mmsApnExist)) // If at least one of the APNs does not exist, install the missing one
						finishInstallation(strInt, strMMS);

					dialog.dismiss();
				}
			});
			
			adb.create().show();
		}
		else
		{
			// Install the APN Settings
			finishInstallation(strInt, strMMS);
		}
	}
	
	private void finishInstallation(String[] strInt, String[] strMMS)
    {
		// The flags set here drive the summary text in showInstallingDialog. Only the Internet APN
		// is made the default. The MMS row is inserted without it.
		if(strInt != null && !intApnExist) // If the Internet APN does not exist install it
		{
			// Install the APN
			int id = dbHandler.InsertAPN(strInt);
			// Mark the APN as default
			dbHandler.SetDefaultAPN(id);
			installing = true;
		}
		else
		{
			installing = false;
		}
		
		if(strMMS != null && !mmsApnExist) // If the MMS APN does not exist install it
		{
			dbHandler.InsertAPN(strMMS);
			hasMMS = true;
		}
		else
		{
			hasMMS = false;
		}
		
		showInstallingDialog();
		

    }
	
	/**
	 * The inserts have already finished by the time this runs. The spinner only stays up for 1500
	 * ms before the summary replaces it.
	 */
	private void showInstallingDialog()
	{
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setIndeterminate(true);
		pd.setCancelable(false);
		pd.setMessage("מתקין הגדרות אנא המתן...");
		pd.setTitle("מבצע התקנה");
		pd.show();
		
		String message;
		
		if(installing)
			message = "הגדרות אינטרנט הותקנו בהצלחה!";
		else
			message = "הגדרות אינטרנט לא הותקנו במערכת";
		
		if(hasMMS)
			message += "\nהגדרות MMS הותקנו בהצלחה!";
		else
			message += "\nהגדרות MMS לא הותקנו במערכת";
		
		final AlertDialog ad = new AlertDialog.Builder(this)
		.setTitle("סיכום התקנות")
		.setMessage(message)
		.setNeutralButton("סגור", new DialogInterface.OnClickListener()
		{
			
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}).create();
		
		
		Handler h = new Handler();
		h.postDelayed(new Runnable()
		{
			
			public void run()
			{
				pd.dismiss();
				ad.show();
			}
		}, 1500);
	}
	
	private void makeSystemApp()
	{
		if(RootTools.isAccessGiven()) // Device is rooted
		{
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			pd.setMessage("מעביר יישום למחיצת המערכת...");
			pd.setTitle("מבצע העברה");
			
			// User will be asked to reboot the device after the app will be moved to the system
			final AlertDialog ad = new AlertDialog.Builder(this)
			.setTitle("הפעלה מחדש")
			.setMessage("המערכת סיימה להעביר את היישום למחיצת המערכת, על מנת שזה יהיה תקף יש להפעיל מחדש את המכשיר.\nהאם להפעיל מחדש עכשיו?")
			.setPositiveButton("כן", new DialogInterface.OnClickListener()
			{

				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						// sendShell waits up to 5000 ms. Failures are only printed and the dialog
						// stays as is.
						RootTools.sendShell("reboot", 5000);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					} catch (RootToolsException e)
					{
						e.printStackTrace();
					} catch (TimeoutException e)
					{
						e.printStackTrace();
					}
				}
			})
			.setNegativeButton("לא", new DialogInterface.OnClickListener()
			{
				
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).create();

			// Prepare the commands to execute
			// Copies the installed APK into /system/app under the exact name isSystemApp checks,
			// makes it readable with 0644, and only then deletes the /data/app copy. Each step runs
			// only when the one before it succeeded, so one copy is kept present.
			final String command = "cat /data/app/com.privilia.apnisrael* > /system/app/apnisrael.apk && chmod 0644 /system/app/apnisrael.apk && rm /data/app/com.privilia.apnisrael*";

			
			AlertDialog.Builder adb = new AlertDialog.Builder(this)
			.setTitle("הרשאות רוט")
			.setMessage("לאחר דחיפת היישום למחיצת המערכת יש להפעיל מחדש את המכשיר, אחרי האתחול ניתן להיכנס שוב ליישום ותשתמש בו באופן רגיל.")
			.setPositiveButton("המשך", new DialogInterface.OnClickListener()
			{
		
				public void onClick(DialogInterface dialog, int which)
				{
					// Remount the system partition as read-write
					RootTools.remount("/system/", "rw");
				
					// Shows the reboot dialog once the copy has had time to finish
					 Handler mHandler = new Handler(); 
					    final Runnable run = new Runnable() {
					    public void run() { 
					        pd.dismiss();
					        ad.show();
					    }
					};
					
					pd.show();
					
					try
					{
						// Copy the APK to the system partition
						RootTools.sendShell(command, 5000);
						// The reboot prompt is posted 1500 ms after sendShell returns. If
						// sendShell throws, it is never posted and the progress is dismissed.
						mHandler.postDelayed(run, 1500);
						
					}
					catch (IOException e)
					{
						e.printStackTrace();
						pd.dismiss();
					} catch (RootToolsException e)
					{
						e.printStackTrace();
						pd.dismiss();
					} catch (TimeoutException e)
					{
						e.printStackTrace();
						pd.dismiss();
					}
				
				}
			});
			
			adb.create().show();
			
		}
		else // No root access
		{
			AlertDialog.Builder adb = new AlertDialog.Builder(this)
			.setTitle("גישה מוגבלת")
			.setMessage("מצטערים, היישום לא הצליח לקבל הרשאות רוט.\nהאם תרצה להשתמש בהגדרה המודרכת?\nאם תבחר שלא אז לא תהיה לנו דרך לעזור לך.\n\n(ניתן לקבוע \"מודרך\" כברירת בהעדפות)")
			.setPositiveButton("כן", new DialogInterface.OnClickListener()
			{
				
				public void onClick(DialogInterface dialog, int which)
				{
					// Set the step-by-step to true cause this is the only 
					// option for the user to get some help
					stepByStep = true;
					
					// Install the APN
					checkBeforeInstall();
					
					dialog.dismiss();
				}
			})
			.setNegativeButton("לא", new DialogInterface.OnClickListener()
			{
				
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			
			adb.create().show();
		}
	}
	
	// Checks if the installed app is on ROM
	private boolean isSystemApp()
	{
		boolean res = false;
		// This path must match the target of the copy command in makeSystemApp and the source in
		// removeSystemApp.
		File f = new File("/system/app/apnisrael.apk");
		
		try{
			// If exists() throws, for example a SecurityException, the app is treated as not being
			// a system app.
			res = f.exists();
		}catch(Exception e){
			res = false;
			}
			return res;
	}
	
	private void removeSystemApp()
	{
		if(RootTools.isAccessGiven()) // Device is rooted
		{	
			// Prepare progress bar and alert dialog
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			pd.setMessage("מעביר יישום למחיצת המשתמש...");
			pd.setTitle("מבצע העברה");

			// User will be asked to reboot the device after the app will be moved back to the user partition
			final AlertDialog ad = new AlertDialog.Builder(this)
			.setTitle("הפעלה מחדש")
			.setMessage("המערכת סיימה להעביר את היישום למחיצת המשתמש, על מנת שזה יהיה תקף יש להפעיל מחדש את המכשיר.\nהאם להפעיל מחדש עכשיו?")
			.setPositiveButton("כן", new DialogInterface.OnClickListener()
			{

				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						RootTools.sendShell("reboot", 5000);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					} catch (RootToolsException e)
					{
						e.printStackTrace();
					} catch (TimeoutException e)
					{
						e.printStackTrace();
					}
				}
			})
			.setNegativeButton("לא", new DialogInterface.OnClickListener()
			{
				
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).create();

			AlertDialog.Builder adb = new AlertDialog.Builder(this)
			.setTitle("הסרת יישום")
			.setMessage("היישום יוסר ממחיצת המערכת ויוחזר למחיצת המשתמש כך שיהיה אפשרי להסירו כמו שאר היישומים.\nלאחר הפעולה יש להפעיל מחדש את המכשיר.")
			.setPositiveButton("המשך", new DialogInterface.OnClickListener()
			{
				
				public void onClick(DialogInterface dialog, int which)
				{
					Handler mHandler = new Handler(); 
				    final Runnable run = new Runnable() {
				    public void run() { 
				        pd.dismiss();
				        ad.show();
				    }
				};
					
					// Remount the system partition as read-write
					RootTools.remount("/system/", "rw");
					
					pd.show();
										
					try {
						// Reverse of makeSystemApp: removes any /data/app copy first, copies the
						// system APK back to /data/app with 0644, and only when both succeeded
						// deletes the /system copy.
						RootTools.sendShell("rm /data/app/com.privilia.apnisrael*; cat /system/app/apnisrael.apk > /data/app/com.privilia.apnisrael.apk && chmod 0644 /data/app/com.privilia.apnisrael.apk && rm /system/app/apnisrael.apk ", 5000);
						mHandler.postDelayed(run, 1500);
						
					} catch (IOException e) {
						e.printStackTrace();
						pd.dismiss();
					} catch (RootToolsException e) {
						e.printStackTrace();
						pd.dismiss();
					} catch (TimeoutException e) {
						e.printStackTrace();
						pd.dismiss();
					}
					
					
					}
				});
			
			adb.create().show();
			
		}
	}

	
	// END OF APN INSTALLATION
	
    
    // Menu creation
 	@Override
 	public boolean onCreateOptionsMenu(Menu menu)
 	{
 		menu.add(1, Menu.FIRST, 0, "סגור יישום");
        menu.add(1, Menu.FIRST + 1, 1, "אודות");
        
        // "Remove" is offered only when the APK is in /system/app. "Preferences" is offered only
        // on SDK 14+ for a non-system install, the only case where "pref_guide" is read. The
        // Menu.FIRST offsets must match the cases in onOptionsItemSelected.
        if(isSystemApp())
        	menu.add(1, Menu.FIRST + 2, 2, "הסרה");
 		
        if(!isSystemApp() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        	menu.add(1, Menu.FIRST + 3, 3, "העדפות");
        
         return true;
 	}
 	
 	// Menu selection handling
 	@Override
 	public boolean onOptionsItemSelected(MenuItem item)
 	{
 		switch (item.getItemId())
 		{
 		case Menu.FIRST:
 			finish();
 			break;
 		case Menu.FIRST + 1:
 			Intent aboutIntent = new Intent(this, AboutActivity.class);
 			startActivity(aboutIntent);
 			break;
 		case Menu.FIRST + 2:
 			removeSystemApp();
 			break;
 		case Menu.FIRST + 3:
 			Intent intent = new Intent(this, Preferences.class);
 			startActivity(intent);
 			break;
		default:
			break;
		}
 		// The superclass result is returned even for handled items.
 		return super.onOptionsItemSelected(item);
 	}
 	
 	
 	// Release the timer if the app stopped
 	@Override
 	protected void onDestroy()
 	{
 		// stopTimer and stopServiceTask are set only in stepByStep(), so both are null until
 		// guided mode has run once.
 		if(stopTimer != null)
 			stopTimer.removeCallbacks(stopServiceTask);

 		
 		// Stops the floating view service if guided mode started it, so it does not outlive the
 		// activity.
 		if(serviceIntent != null)
 			stopService(serviceIntent);
 		
 		super.onDestroy();
 	}

}
