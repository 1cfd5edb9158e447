/*
 * Stand-in for the device's APN table, the content provider of authority "telephony" that
 * Android keeps. It is not part of the app: the tests and the console register it with
 * Robolectric.setupContentProvider. The rows live in an in-memory SQLite table "carriers";
 * carriers/preferapn keeps the id that an update with "apn_id" chose as the preferred APN.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ApnTableProvider extends ContentProvider {

	public static final Uri CARRIERS_URI = Uri.parse("content://telephony/carriers");
	private static final int CARRIERS = 1, CARRIER_ID = 2, PREFER_APN = 3;

	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteDatabase db;
	private long preferredId = -1;

	@Override
	public boolean onCreate() {
		matcher.addURI("telephony", "carriers", CARRIERS);
		matcher.addURI("telephony", "carriers/preferapn", PREFER_APN);
		matcher.addURI("telephony", "carriers/#", CARRIER_ID);
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
				+ " apn TEXT, mcc TEXT, mnc TEXT, numeric TEXT, type TEXT, user TEXT, password TEXT,"
				+ " server TEXT, mmsc TEXT, mmsproxy TEXT, mmsport TEXT)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// There is no write-permission check here, unlike Android's own provider, which refuses
		// apps that lack WRITE_APN_SETTINGS.
		if (matcher.match(uri) != CARRIERS)
			throw new IllegalArgumentException("Unknown URI " + uri);
		long id = db.insert("carriers", null, values);
		return id < 0 ? null : ContentUris.withAppendedId(CARRIERS_URI, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query("carriers", projection, where(uri, selection), args(uri, args), null, null, order);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		if (matcher.match(uri) == PREFER_APN) {
			preferredId = values.getAsLong("apn_id");
			return 1;
		}
		return db.update("carriers", values, where(uri, selection), args(uri, args));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("carriers", where(uri, selection), args(uri, args));
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, where Android's provider names the carrier MIME types.
		return null;
	}

	@Override
	public void shutdown() {
		db.close();
	}

	/** carriers/<id> and carriers/preferapn narrow the selection to that one row. */
	private String where(Uri uri, String selection) {
		if (matcher.match(uri) == CARRIERS)
			return selection;
		return "_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
	}

	private String[] args(Uri uri, String[] args) {
		String id;
		switch (matcher.match(uri)) {
		case CARRIERS:
			return args;
		case CARRIER_ID:
			id = uri.getLastPathSegment();
			break;
		case PREFER_APN:
			id = String.valueOf(preferredId);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String[] all = new String[1 + (args == null ? 0 : args.length)];
		all[0] = id;
		if (args != null)
			System.arraycopy(args, 0, all, 1, args.length);
		return all;
	}
}
