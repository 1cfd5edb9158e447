package com.privilia.apnisrael;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

/*
 * An APN manager that works with SQL.
 * Uses ContentResolver and Uri to manage APNs on Android device.
 */

public class ApnDBHandler {
	
	public static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
	public static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	
	ContentResolver resolver;
	Context context;
	
	public ApnDBHandler(Context context) {
		super();
		this.context = context;
		this.resolver = this.context.getContentResolver();	
	}
	
	/**
	 * apnData holds alternating column names and values (key0, val0, key1, val1, ...); an odd
	 * length throws on the last pair. Returns the new row's _id, or -1 when insert returns null or
	 * throws SQLException, or the new row's query returns no cursor.
	 */
	public int InsertAPN(String[] apnData) {

		ContentValues values = new ContentValues();
		int id = -1;
		Cursor cursor = null;
		// numeric joins the values at indices 5 and 7, which are the values of the third and
		// fourth pairs.
		String numericAPN = apnData[5]+ apnData[7];
		values.put("numeric", numericAPN);
		for(int c =0 ; c< apnData.length; ){
			// Both increments run left to right, so the first read is the column name and the
			// second its value.
			values.put(apnData[c++], apnData[c++]);
		
		}
	
		try {
			Uri newRow = this.resolver.insert(APN_TABLE_URI, values);
			if (newRow != null) {
				cursor = this.resolver.query(newRow, null, null, null, null);
				if (cursor == null)
					return id;
				int idIndex = cursor.getColumnIndex("_id");
				cursor.moveToFirst();
				id = cursor.getInt(idIndex);
				Log.d("insert succeed",
						"New ID: " + id + ": Inserting new APN succeeded!");
			}
		} catch (SQLException e) {
			Log.d("insert apn", e.getMessage());
		}
		if (cursor != null)
			cursor.close();
		return id;
	}

	/**
	 * True means the query returned a cursor. Whether that cursor holds a matching row is not
	 * checked.
	 */
	public boolean SetDefaultAPN(int apnId) {

		boolean res = false;
		ContentValues values = new ContentValues();
		values.put("apn_id", apnId);
		try {
			resolver.update(PREFERRED_APN_URI, values, null, null);
			Cursor c = resolver.query(PREFERRED_APN_URI, new String[] { "name",
					"apn" }, "_id=" + apnId, null, null);
			if (c != null) {
				res = true;
				c.close();
			}
		} catch (SQLException e) {
			Log.d("set default", e.getMessage());
		}
		return res;
	}
	/*
	 * **** DELETE *****
	 */
	public boolean deleteAPN(int apnId) {
		boolean result =false;
	
		
		// The id is passed as a bound argument for the "?" placeholder rather than joined into the
		// selection text.
		int delRows = resolver.delete(APN_TABLE_URI, "_id = ?",
				new String[] {String.valueOf(apnId)});
		
		if(delRows >0)
			result =true;
		return result;
	}
	/**
	 * Returns true unless update throws SQLException. Zero updated rows still counts as success.
	 */
	public boolean updateAPN(int apnId, String[]apnData) {
		boolean isUpdated =true;
		ContentValues values = new ContentValues();
		String numericAPN = apnData[5]+ apnData[7];
		values.put("numeric", numericAPN);
		for(int c =0 ; c< apnData.length; ){
			values.put(apnData[c++], apnData[c++]);
		}
		try {
			resolver.update(APN_TABLE_URI, values, "_id = ?",
					new String[] {String.valueOf(apnId)});
		} catch (SQLException e) {
			isUpdated = false;
		}
		return isUpdated ;
	}

	/*
	 * *** Check for the existing APN **** if exists, it returns its id,
	 * otherwise -1
	 */
	public int apnExists(String[] apnStr) {

		// Matches on numeric alone, so when several rows share it the first row's _id is returned.
		int id = -1;
		String numericAPN = apnStr[5]+ apnStr[7];
		Cursor c = resolver.query(APN_TABLE_URI,
				new String[] { "_id" }, "numeric = ?",
				new String[] { numericAPN }, null);
		if (c == null)
			return id;
		Log.d("TAG", String.valueOf(c.getCount()));
		if (c.getCount() > 0) {
			c.moveToFirst();
			int index = c.getColumnIndex("_id");

			try {
				id = c.getInt(index);
			} catch (SQLException e) {
			}
		}
		Log.d("TAG", numericAPN);
		Log.d("TAG", String.valueOf(id));
		c.close();
		return id;
	}
}
