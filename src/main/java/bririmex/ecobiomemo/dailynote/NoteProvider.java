/*
 * Keeps the notes in one SQLite table behind a content provider, and serves the image file that
 * belongs to each note. onCreate has to run before any other call: it fills the static IMAGEDIR
 * and creates the open helper that query, insert, update and delete all use. The request Uri never
 * picks a table or a row; only selection and its arguments do. Every write goes to the table and
 * then notifies observers of CONTENT_URI so that open lists can reload. openFile finds a file by
 * the Uri's last segment and opens it to read, or creates and truncates it when the mode asks to
 * write.
 */
package bririmex.ecobiomemo.dailynote;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stores the notes in one SQLite table and serves their image files, which live under
 * IMAGEDIR + "/imageurl/", as CONTENT_URI + "/imageurl/<file name>".
 */
public class NoteProvider extends ContentProvider {
	public static Uri CONTENT_URI = Uri.parse("content://bririmex.ecobiomemo.dailynote/note");
	/**
	 * The app's files folder, without a trailing '/'; set when the provider is created.
	 */
	public static String IMAGEDIR = "";

	private static final String TABLE = "note";
	/**
	 * Created in onCreate; each call below asks it for a database, and the helper opens that
	 * database on first use.
	 */
	private SQLiteOpenHelper mHelper;

	private static class NoteOpenHelper extends SQLiteOpenHelper {
		NoteOpenHelper(Context context) {
			// Schema version 1; raising it would call onUpgrade, which leaves the table unchanged.
			super(context, "note.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// AUTOINCREMENT keeps SQLite from giving a deleted note's _id to a later row.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " DATE INTEGER, CONTENTS TEXT, IMAGEURL TEXT, SEARCH_TAG TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		IMAGEDIR = getContext().getFilesDir().getAbsolutePath();
		mHelper = new NoteOpenHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Projection, selection, arguments and sort order go straight to SQLite; a null projection
		// returns every column.
		return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLite's insert returns -1 when it fails, so the Uri returned then ends in -1; observers
		// are notified in either case.
		long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
		notifyChange();
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection deletes every row, and the count that comes back is the number of rows
		// removed.
		int count = mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		notifyChange();
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		notifyChange();
		return count;
	}

	/**
	 * Uri.withAppendedPath keeps the '/' that NoteUtils puts before "imageurl", so the path reads
	 * "/note//imageurl/<name>"; getPathSegments drops the empty segment and the last one is the name.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(IMAGEDIR + NoteUtils.IMAGE_FILE_DIR + uri.getLastPathSegment());
		// A mode containing 'w', such as "w" or "rw", creates the file if needed and empties it;
		// any other mode, null included, opens read-only and throws FileNotFoundException when the
		// file is absent.
		if (mode != null && mode.contains("w")) {
			// The image folder may not exist before the first image is written, so it is created
			// here.
			file.getParentFile().mkdirs();
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE
					| ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	private void notifyChange() {
		// A null observer means every observer registered on CONTENT_URI is told, the list that
		// made the change included.
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
	}
}
