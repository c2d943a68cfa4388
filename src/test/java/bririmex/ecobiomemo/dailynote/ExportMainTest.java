/*
 * Checks the export screen, which is opened from the list menu. One test stores four notes and
 * ticks one tag. It expects only this month's notes with that tag to be written into
 * EntryDataProvider.IMAGEDIR, each as a .txt of its text plus a .png for the one with an image,
 * named after the note's time. The other test checks the storage warning when storage is
 * unmounted. It also checks the write-error message when the export folder's path is taken by a
 * plain file.
 */
package bririmex.ecobiomemo.dailynote;

import static bririmex.ecobiomemo.dailynote.Screens.click;
import static bririmex.ecobiomemo.dailynote.Screens.dialog;
import static bririmex.ecobiomemo.dailynote.Screens.idle;
import static bririmex.ecobiomemo.dailynote.Screens.thisMonth;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import bririmex.ecobiomemo.R;
import bririmex.ecobiomemo.getentry.EntryDataProvider;

@RunWith(RobolectricTestRunner.class)
public class ExportMainTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private ExportMain openExport() {
		ListMain list = Screens.startList();
		// The first-run notice must be closed with OK before the menu is used.
		click(AlertDialog.BUTTON_POSITIVE);
		shadowOf(list).clickMenuItem(R.id.action_settings_export);
		// Clicking the menu only records the started intent, so the export activity is built from
		// that intent here.
		ExportMain export = Robolectric.buildActivity(ExportMain.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		idle();
		return export;
	}

	/**
	 * Gives the expected export name: "memo_", then the note's time as 17 digits
	 * (yyyyMMddHHmmssSSS), then the suffix.
	 */
	private static String name(long date, String suffix) {
		return "memo_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date) + suffix;
	}

	@Test
	public void exportsTheTaggedNotesOfTheMonthWithTheirImages() throws Exception {
		// Export needs mounted storage; without it, export stops at the storage warning checked in
		// the other test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		long withImage = thisMonth(1);
		long tagged = thisMonth(2);
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		// This note has two tags; ticking only rbSearchTag01, which is stored as #00 (see
		// NoteActivityTest), still matches it.
		NoteUtils.createContents(context, withImage, "画像つき", NoteUtils.makeUri(withImage), "#00#03");
		NoteUtils.copyImage(context, Screens.picture("export.png"), NoteUtils.makeUri(withImage));
		NoteUtils.createContents(context, tagged, "タグだけ", null, "#00");
		// Neither the untagged note nor last month's tagged note may be exported.
		NoteUtils.createContents(context, thisMonth(3), "タグなし", null, "");
		NoteUtils.createContents(context, lastMonth.getTimeInMillis(), "先月", null, "#00");

		ExportMain export = openExport();
		export.findViewById(R.id.btnSelectSearchTag).performClick();
		((CheckBox) dialog().findViewById(R.id.rbSearchTag01)).setChecked(true);
		click(AlertDialog.BUTTON_POSITIVE);
		export.findViewById(R.id.btnExport).performClick();
		// Confirms the export; the work runs on export.thread, so join waits for it and idle runs
		// the UI updates it posted.
		click(AlertDialog.BUTTON_POSITIVE);
		export.thread.join();
		idle();

		assertEquals(context.getString(R.string.txtExportEndMessage),
				((TextView) export.findViewById(R.id.txtWriteingProgress)).getText().toString());
		File folder = new File(EntryDataProvider.IMAGEDIR);
		String[] written = folder.list((dir, name) -> name.startsWith("memo_"));
		Arrays.sort(written);
		// Exactly three files: the text and image of the note with a picture, and the text of the
		// tagged note.
		assertArrayEquals(new String[]{name(withImage, ".png"), name(withImage, ".txt"), name(tagged, ".txt")}, written);
		// The .txt holds only the note's text, read back as UTF-8.
		assertEquals("タグだけ", new String(Files.readAllBytes(new File(folder, name(tagged, ".txt")).toPath()), "UTF-8"));
	}

	@Test
	public void reportsMissingStorageAndAFailedWrite() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ExportMain export = openExport();
		export.findViewById(R.id.btnExport).performClick();
		// With storage unmounted, the Export button shows the storage warning instead of asking to
		// export.
		assertEquals(context.getString(R.string.txtCheckStorageMedia), shadowOf(dialog()).getMessage());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NoteUtils.createContents(context, thisMonth(1), "書けない", null, "");
		File folder = new File(EntryDataProvider.IMAGEDIR);
		// The folder is emptied and replaced by a plain file of the same name, so writing export
		// files into it fails.
		folder.mkdirs();
		for (File left : folder.listFiles()) {
			left.delete();
		}
		folder.delete();
		folder.createNewFile();
		export.findViewById(R.id.btnExport).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		export.thread.join();
		idle();
		// Removes the plain file so that it cannot affect later tests.
		folder.delete();
		// The failed write is reported in a dialog, yet the progress text still ends with the end
		// message.
		assertEquals(context.getString(R.string.msgFileWriteError), shadowOf(dialog()).getMessage());
		assertEquals(context.getString(R.string.txtExportEndMessage),
				((TextView) export.findViewById(R.id.txtWriteingProgress)).getText().toString());
	}
}
