/*
 * Runs a floating overlay that walks the user, one screen at a time, through entering APN settings
 * by hand in the system's APN editor, with an optional second pass for MMS settings. onCreate
 * builds the overlay window, wires every button to one shared listener, builds the column-to-label
 * map and shows the first screen. onStartCommand then supplies the data: alternating column names
 * and values, plus an optional MMS array. The listener's screenNum and apnDataPos fields decide
 * which pair each screen shows, and Next and Prev must move them in step.
 */
package com.privilia.apnisrael;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

@SuppressLint("NewApi")
public class FloatingView extends Service {

	private WindowManager.LayoutParams params;
	private WindowManager wm;
	private LayoutInflater inflater;
	private View myView;
	private TextView tvText;
	private ClipboardManager clipboard;
	/**
	 * Index into apnData of the next column name to show; after a pair is shown it points just
	 * past that pair's value.
	 */
	private int apnDataPos;
	private String[] apnData, apnDataMMS;
	private Button btNext, btPrev, btCopy, btClose, btMoveUp, btMoveDown, btMinimize;
	private int screenNum;	// Text numbering, when Next/Prev are pressed. 
	/**
	 * Maps each internal column name to its display label, filled by setTitleValues.
	 */
	ContentValues APNValues;
	private ClipData clip;
	private String guideInitText, nextText, adInitText, adguideText;
	private boolean hasMms;

	/**
	 * Returns null, so the service cannot be bound and is only started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs after onCreate, so the overlay already shows its first screen before apnData is set;
	 * the arrays are first read on the second Next press.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Bundle b = intent.getExtras();
		this.apnData = b.getStringArray("apnDataInt");
		this.apnDataMMS = b.getStringArray("apnDataMMS");
		// A missing MMS array means the guide ends after the first pass instead of starting an MMS
		// pass.
		this.hasMms = this.apnDataMMS != null;
		// A restart after the process is killed delivers this intent again, never a null one.
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onCreate() {

		super.onCreate();
		isMms = false;
		// Screen -1 asks the user to open the new-APN editor, 0 gives general instructions, 1 to
		// length/2 show one pair each, and the next two screens ask the user to save and then
		// finish.
		screenNum = -1;		// -1 initialize info, 0 has guide info and increasing while changing 
		apnDataPos = 0;
		this.nextText = "\n\nלחץ \"הבא\" להמשך...";
		this.adguideText = "נא הכנס בשדה \"%s\" את הערך:\n\"%s\"" + this.nextText;
		this.adInitText = "נא ללחוץ על מקש התפריט (פיזי) ולבחור באופציה "+getResources().getString(R.string.new_apn)+this.nextText;
		this.guideInitText = 
				"כעת נעבור על מספר שדות ונגדיר אותם.\n" +
				"ניתן להכניס את הערכים באופן ידני או להעתיק את הערך ע\"י לחיצה בכפתור \"העתק\" ולהדביקו בשדה המתאים.\n\n"+
				"אם חלון זה מפריע להכנסת הערכים ניתן להזיזו בעזרת החצים ו\\או להסתירו ע\"י לחיצה על כפתור המזעור.לחיצה על כפתור הסגירה תעלים את החלון הזה ולא תוכלו להמשיך בהגדרות."+
				this.nextText;
		
		initFloatingView();
		initButtons();
		setTitleValues();
		
		this.tvText = (TextView)this.myView.findViewById(R.id.tvText);
		this.tvText.setText(this.adInitText);
		this.clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The view appears only once addView runs, so params, myView and the listeners must be set
		// first.
		this.wm.addView(this.myView, this.params);
	}

	private void initButtons() {

		// One listener instance handles every button, so its position, minimized state and saved
		// visibilities are shared.
		this.bClick = new OnButtonClick();
		
		this.btNext = (Button)this.myView.findViewById(R.id.btNext);
		this.btNext.setOnClickListener(this.bClick);
		this.btPrev = (Button)this.myView.findViewById(R.id.btPrev);
		this.btPrev.setOnClickListener(this.bClick);
		// Prev and Copy start hidden because the first screen has nothing to go back to or copy.
		this.btPrev.setVisibility(View.INVISIBLE);
		this.btCopy = (Button)this.myView.findViewById(R.id.btCopy);
		this.btCopy.setOnClickListener(this.bClick);
		this.btCopy.setVisibility(View.INVISIBLE);
		this.btClose = (Button)this.myView.findViewById(R.id.btClose);
		this.btClose.setOnClickListener(this.bClick);
		this.btMoveUp = (Button)this.myView.findViewById(R.id.btMoveUp);
		this.btMoveUp.setOnClickListener(this.bClick);
		this.btMoveDown = (Button)this.myView.findViewById(R.id.btMoveDown);
		this.btMoveDown.setOnClickListener(this.bClick);
		this.btMinimize = (Button)this.myView.findViewById(R.id.btMinimize);
		this.btMinimize.setOnClickListener(this.bClick);
	}
	
	private void initFloatingView() {
		
		this.params =  new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		this.params.gravity =Gravity.CENTER_VERTICAL;
		
	    this.wm = (WindowManager) getSystemService(WINDOW_SERVICE);  
	    
	    this.inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    this.myView = this.inflater.inflate(R.layout.floating_view, null);
	}
	
	
	private void setTitleValues() {
		
		// Pairs entries by index, so apnValues must be at least as long as apnDisplay.
		String [] apnDisplay = getResources().getStringArray(R.array.apnDisplay);
		String [] apnValue = getResources().getStringArray(R.array.apnValues);

		this.APNValues = new ContentValues();
   		for(int c =0 ; c < apnDisplay.length; 	c++){
   			this.APNValues.put(apnValue[c], apnDisplay[c]);
   		}	
	}
	
	private OnButtonClick bClick;
	private boolean isMms;
	
	private class OnButtonClick implements OnClickListener {

		private final int TOP = 0;
		private final int CENTER = 1;
		private final int BOTTOM = 2;
		/**
		 * The window starts vertically centred, matching the gravity set in initFloatingView.
		 */
		private int position = CENTER;
		/**
		 * Visibilities of Prev, Copy and Next, in that order, saved while minimized.
		 */
		private int[] buttonsState = new int[3];
		private boolean isMinimized = false;
		private String text;
		
		@Override
		public void onClick(View v) {

			switch(v.getId()){
			
			case R.id.btNext:
				nextPressed();
				break;
			
			case R.id.btPrev:
				backPressed();
				break;
						
			case R.id.btCopy:
				copyPressed();
				break;
				
			case R.id.btClose:
				// Removing the view ends the guide. Stopping the service lets the next start run
				// onCreate, which adds the view again.
				wm.removeView(myView);
				stopSelf();
				break;
			
			case R.id.btMoveUp:
				moveUpPressed();
				break;
				
			case R.id.btMoveDown:
				moveDownPressed();
				break;
				
			case R.id.btMinimize:
				minimizePressed();
				break;
			}
		}
		
		private void nextPressed() {
			
			screenNum++;
			if (screenNum==0){
						btPrev.setVisibility(View.VISIBLE);
						text = guideInitText;
			}	
			else if (screenNum > apnData.length/2){
					if (screenNum == apnData.length/2 +1){
						btCopy.setVisibility(View.INVISIBLE);
						text = "נא ללחוץ על מקש ה\"חזור\" (פיזי) ולאשר שמירת ה-APN החדש "+
								"(אם מופיע חלון לאישור)."+ nextText;
					}
					else if (screenNum == apnData.length/2 +2){
								
								if (hasMms && !isMms){
									text = "נא לסמן את ה-APN שיצרנו כברירת מחדל.\n\n" +
											"כעת נגדיר את הגדרות ה-MMS.\n\n"+adInitText;
									// Restarting at -1 with apnDataPos 0 and the MMS array lets
									// the same screen flow run again; isMms keeps this switch from
									// happening twice.
									screenNum =-1;
									apnDataPos = 0;
									apnData=apnDataMMS;
									isMms = true;
									btPrev.setVisibility(View.INVISIBLE);
								}
								else if (!hasMms){
											btNext.setVisibility(View.INVISIBLE);
											text = "נא לסמן את ה-APN שיצרנו כברירת מחדל\n\n"+ "ליציאה נא לסגור חלון זה וללחוץ על מקש ה\"חזור\" לחזרה ליישום Apn Israel"+nextText;
								}
								else{
										btNext.setVisibility(View.INVISIBLE);
										text = "ליציאה נא לסגור חלון זה וללחוץ על מקש ה\"חזור\" לחזרה ליישום Apn Israel\n";
								}
					}
			}		
			else{
				if (screenNum==1) btCopy.setVisibility(View.VISIBLE);
				// Reads the name then the value, so apnDataPos moves forward by 2 each time; e.g.
				// from 0 it shows entries 0 and 1 and ends at 2.
				text = String.format(adguideText, APNValues.getAsString(apnData[apnDataPos++]), apnData[apnDataPos++]);
			}
			tvText.setText(text);
		}

		private void backPressed() {

			screenNum--;
			if (screenNum==-1){
				btPrev.setVisibility(View.INVISIBLE);
			    text = adInitText;
			}
			else if(screenNum==0){
				btCopy.setVisibility(View.INVISIBLE);
				// The instructions screen shows no pair, so the index is rewound to the first
				// name.
				apnDataPos =0;
				text = guideInitText;
			}
			else if (screenNum == apnData.length/2){
				btCopy.setVisibility(View.VISIBLE);
				// Coming back from the save screen, apnDataPos is past the last pair; going back 2
				// shows that pair again.
				apnDataPos -=2;
				text = String.format(adguideText, APNValues.getAsString(apnData[apnDataPos++]), apnData[apnDataPos++]);
			}
			else if (screenNum == apnData.length/2 +1){
				btNext.setVisibility(View.VISIBLE);
				text = "נא ללחוץ על מקש ה\"חזור\" (פיזי) ולאשר שמירת ה-APN החדש."+nextText;
			}
			else {
					// Going back 4 skips past the pair on screen and the one before it; e.g. on
					// screen 3 of 3 pairs, 6 becomes 2, showing entries 2 and 3 and leaving 4.
					apnDataPos -=4;
					text = String.format(adguideText, APNValues.getAsString(apnData[apnDataPos++]), apnData[apnDataPos++]);
			}
			tvText.setText(text);
		}
				private void copyPressed() {

												// apnDataPos - 1 is the value of the pair on screen;
												// Copy is only visible on pair screens, so this
												// index is always set when pressed.
												clip = ClipData.newPlainText(apnData[apnDataPos-1], apnData[apnDataPos-1]);// copy the value currently shown
												clipboard.setPrimaryClip(clip);
		}
		private void moveUpPressed() {
		
						// Moving up from TOP has no case, but that button is hidden at TOP.
						switch(this.position){
		
							case CENTER:											// From CENTER To TOP
											params.gravity = Gravity.TOP;
											position = TOP;
											btMoveUp.setVisibility(View.INVISIBLE);	// You can't move it UP anymore
											break;
							case BOTTOM:											// From BOTTOM To CENTER
											params.gravity = Gravity.CENTER_VERTICAL;
											position = CENTER;
											btMoveDown.setVisibility(View.VISIBLE);
											break;
						}
					wm.updateViewLayout(myView, params);			// Move window to set position
		}
		private void moveDownPressed() {
	
						switch(this.position){
		
							case CENTER:											// From CENTER To BOTTOM
											params.gravity = Gravity.BOTTOM;
											position = BOTTOM;
											btMoveDown.setVisibility(View.INVISIBLE);	// You can't move it DOWN anymore
											break;
							case TOP:												// From TOP To CENTER
											params.gravity = Gravity.CENTER_VERTICAL;
											position = CENTER;
											btMoveUp.setVisibility(View.VISIBLE);
											break;
						}
					// Gravity changes take effect only after the layout is pushed back to the
					// window manager.
					wm.updateViewLayout(myView, params);
		}
		private void minimizePressed() {
				
			if (isMinimized){
					showViews();
					isMinimized = false;
			}
			else {
					hideViews();
					isMinimized = true;
			}
		}
		private void hideViews() {
				
						// Saves the current visibilities so restoring does not show buttons that
						// this screen keeps hidden.
						this.buttonsState[0] = btPrev.getVisibility();
						this.buttonsState[1] = btCopy.getVisibility();
						this.buttonsState[2] = btNext.getVisibility();
						
						btPrev.setVisibility(View.GONE);
						btCopy.setVisibility(View.GONE);
						btNext.setVisibility(View.GONE);
						// Move and Close buttons stay visible so the window can still be placed,
						// restored or closed.
						tvText.setVisibility(View.GONE);
						btMinimize.setText("  \u2588  ");			// Show a larger symbol on the button
		}
		private void showViews() {
				
						btPrev.setVisibility(this.buttonsState[0]);
						btCopy.setVisibility(this.buttonsState[1]);
						btNext.setVisibility(this.buttonsState[2]);
						tvText.setVisibility(View.VISIBLE);
						btMinimize.setText("  __  ");			// Show a smaller symbol on the button
		}
	}
}
