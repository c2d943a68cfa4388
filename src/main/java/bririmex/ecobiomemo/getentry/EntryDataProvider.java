/*
 * Serves the .txt files kept in one folder on external storage through a content URI whose second
 * path segment is a file name or a filter. query lists the matching names in a one-column cursor,
 * openFile opens a named file for reading or writing, and delete removes one. openFile and delete
 * both resolve the name under IMAGEDIR and refuse any file whose canonical path falls outside that
 * folder. insert and getType return null, and update returns 0.
 */
package bririmex.ecobiomemo.getentry;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;

public class EntryDataProvider extends ContentProvider {
	public final static Uri CONTENT_URI = Uri
			.parse("content://bririmex.ecobiomemo.getentry/entry");
	/**
	 * The paths are built once when the class loads; IMAGEDIR ends with a separator, so file names
	 * are appended directly.
	 */
	public static String MEDIA_EXT = Environment
			.getExternalStorageDirectory().getPath(); /* 外部ストレージのパス */
	public static String MEDIA_DIR = "/Download/bririmex.ecobiomemo/";
	public static String IMAGEDIR = MEDIA_EXT + MEDIA_DIR;
	public static String EXT_STRING = ".txt";
	public static String FILE_URI = "file://";
	/**
	 * The filter of the current query, set by getFileList and read by mutchesFileName from inside
	 * the filter callback.
	 */
	private String fileFilterString = "";

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Segment 1 is the file name, so .../entry/a.txt gives a.txt. It is percent-encoded so
		// that the string forms a valid file URI, which File decodes back.
		URI fileUri = URI.create(FILE_URI + IMAGEDIR // ファイルパス部
				+ Uri.encode(uri.getPathSegments().get(1))); // ファイル名
		File file = new File(fileUri);
		if (!isInsideImageDir(file)) {
			return 0;
		}
		file.delete();
		// Returns 0 whether or not a file was removed.
		return 0;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links, so a name that climbs out of the folder is
	 * refused. The appended separator stops a sibling folder whose name merely starts with the
	 * same text. Any IOException counts as outside.
	 */
	private static boolean isInsideImageDir(File file) {
		try {
			String base = new File(IMAGEDIR).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return getFileList(uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String strMode)
			throws FileNotFoundException {
		URI fileUri = URI.create(FILE_URI
				+ IMAGEDIR // ファイルパス部
				+ Uri.encode(uri.getPathSegments().get(1))); // ファイル名
		File file = new File(fileUri);
		if (!isInsideImageDir(file)) {
			throw new FileNotFoundException(uri.toString());
		}

		// A mode without "w" opens read-only and returns null for a missing file instead of
		// throwing. A mode with "w" creates the folder if needed and creates or empties the file.
		int mode = ParcelFileDescriptor.MODE_READ_ONLY;

		if (strMode != null && strMode.contains("w")) {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			mode = ParcelFileDescriptor.MODE_READ_WRITE
					| ParcelFileDescriptor.MODE_CREATE
					| ParcelFileDescriptor.MODE_TRUNCATE;
		} else {
			if (!file.exists()) {
				return null;
			}
		}
		return ParcelFileDescriptor.open(file, mode);
	}

	/**
	 * Builds a cursor with one ACCESSION_NO column of bare file names, sorted by path; a missing
	 * folder gives an empty cursor.
	 */
	private Cursor getFileList(Uri uri) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "ACCESSION_NO" });
		URI directoryUri = URI.create(FILE_URI + IMAGEDIR);
		// ディレクトリ内のファイル名の絞り込み文字列取得
		fileFilterString = "";
		// Without a second segment the filter stays empty and every .txt name passes.
		if (uri.getPathSegments().size() > 1) {
			fileFilterString = uri.getPathSegments().get(1);
		}
		FilenameFilter filter = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return mutchesFileName(filename);

			}
		};
		File dir = new File(directoryUri);
		if (dir.exists()) {
			File[] listFile = dir.listFiles(filter);
			// null when the folder cannot be listed; the list is then empty.
			if (listFile == null) {
				listFile = new File[0];
			}
			Arrays.sort(listFile);

			for (int i = 0; i < listFile.length; i++) {
				cursor.addRow(new Object[] { listFile[i].getName() });
			}
		}
		return cursor;
	}

	/**
	 * Matching ignores case and keeps names containing .txt anywhere, not only at the end, that
	 * also contain the filter; filter ab keeps XAB.TXT.
	 */
	private boolean mutchesFileName(String filename) {
		boolean ret = true;
		if (filename.toUpperCase().contains(EXT_STRING.toUpperCase())) {
			if (fileFilterString.length() > 0) {
				ret = filename.toUpperCase().contains(
						fileFilterString.toUpperCase());
			}
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * True only when the storage state is MEDIA_MOUNTED, meaning readable and writable.
	 */
	public static boolean checkMedia() {
		boolean ret = false;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			ret = true;
		}
		return ret;
	}
}
