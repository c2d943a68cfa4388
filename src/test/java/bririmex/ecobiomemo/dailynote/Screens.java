package bririmex.ecobiomemo.dailynote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.CursorAdapter;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Drives the app's screens in tests as a user does: starts them, clicks dialog buttons, hands
 * results back to the screen that asked for them.
 */
public final class Screens {
	private Screens() {
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static ListMain startList() {
		ListMain list = Robolectric.buildActivity(ListMain.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		idle();
		return list;
	}

	/** Noon of the given day (month zero-based). */
	public static long date(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, day, 12, 0, 0);
		return cal.getTimeInMillis();
	}

	public static long thisMonth(int day) {
		Calendar now = Calendar.getInstance();
		return date(now.get(Calendar.YEAR), now.get(Calendar.MONTH), day);
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	public static void click(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** The texts of the notes in the grid that the list shows, in order. */
	public static List<String> listed(ListMain list) {
		Cursor cursor = ((CursorAdapter) ((GridView) list.mViewFlipper.getCurrentView()).getAdapter()).getCursor();
		List<String> contents = new ArrayList<String>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			contents.add(cursor.getString(cursor.getColumnIndex("CONTENTS")));
		}
		return contents;
	}

	/** Starts the activity that `from` asked for, as the system would. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		T next = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return next;
	}

	/** Hands a finished activity's result back to the activity that started it. */
	public static void returnTo(Activity caller, Activity finished) {
		ShadowActivity shadow = shadowOf(finished);
		shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		idle();
	}

	/** The image file that a note of this date keeps, where NoteProvider serves it from. */
	public static File imageFile(long date) {
		return new File(NoteProvider.IMAGEDIR + NoteUtils.IMAGE_FILE_DIR + NoteUtils.makeFileName(date));
	}

	/** A plain red PNG file, as a gallery would give it. */
	public static Uri picture(String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream os = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		return Uri.fromFile(file);
	}
}
