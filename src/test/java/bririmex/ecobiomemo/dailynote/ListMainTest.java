/*
 * Runs the note list through Robolectric. The tests cover which notes of which period are listed,
 * the notice shown once, removing the observer on destroy, and the ad banner. They also cover
 * search by text and by tags, moving between months by picker, buttons and fling, the all-notes
 * mode, deleting and opening notes, settings kept over a restart, and the help, notice and web
 * links. Notes are written with NoteUtils.createContents before the list starts, and
 * Screens.listed reads back the texts in display order.
 */
package bririmex.ecobiomemo.dailynote;

import static bririmex.ecobiomemo.dailynote.Screens.click;
import static bririmex.ecobiomemo.dailynote.Screens.date;
import static bririmex.ecobiomemo.dailynote.Screens.dialog;
import static bririmex.ecobiomemo.dailynote.Screens.idle;
import static bririmex.ecobiomemo.dailynote.Screens.listed;
import static bririmex.ecobiomemo.dailynote.Screens.startList;
import static bririmex.ecobiomemo.dailynote.Screens.thisMonth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import bririmex.ecobiomemo.R;
import bririmex.ecobiomemo.common.WebPage;
import bririmex.ecobiomemo.help.HelpActivity;

@RunWith(RobolectricTestRunner.class)
public class ListMainTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void launcherListsNotesOfCurrentMonthAndShowsNoticeOnce() {
		NoteUtils.createContents(context, thisMonth(2), "今月のメモ", null, "");
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		// The note moved back a month must be left out, because at startup only this month's notes
		// are listed.
		NoteUtils.createContents(context, lastMonth.getTimeInMillis(), "先月のメモ", null, "");

		ListMain list = startList();
		assertEquals(Collections.singletonList("今月のメモ"), listed(list));
		AlertDialog notice = dialog();
		assertTrue(notice.isShowing());
		assertEquals(context.getString(R.string.txtConfTitle), shadowOf(notice).getTitle());

		click(AlertDialog.BUTTON_POSITIVE);
		// After OK the notice counts as seen; reset clears the first dialog so that
		// getLatestDialog can only find a dialog from the second start.
		ShadowDialog.reset();
		startList();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aClosedListNoLongerWatchesTheNotes() {
		Robolectric.buildActivity(ListMain.class).setup().destroy();
		// Once destroyed, the list must have no observer left on CONTENT_URI, or it would still be
		// called on each NoteProvider change.
		assertTrue(shadowOf(context.getContentResolver()).getContentObservers(NoteProvider.CONTENT_URI).isEmpty());
	}

	@Test
	public void adBannerIsInsideItsLayout() {
		LinearLayout addLayout = (LinearLayout) startList().findViewById(R.id.addLayout);
		// Exactly one visible child, the banner, is expected in addLayout.
		assertEquals(1, addLayout.getChildCount());
		assertEquals(View.VISIBLE, addLayout.getChildAt(0).getVisibility());
	}

	@Test
	public void searchesNotesByText() {
		NoteUtils.createContents(context, thisMonth(3), "カエルの卵", null, "");
		NoteUtils.createContents(context, thisMonth(4), "雨の日", null, "");
		ListMain list = startList();
		((EditText) list.findViewById(R.id.txtListSearch)).setText("カエル");
		list.findViewById(R.id.btnSearch).performClick();
		// The search word matches part of a note's text, so the frog-egg note is found and the
		// rainy-day note is not.
		assertEquals(Collections.singletonList("カエルの卵"), listed(list));
	}

	@Test
	public void browsesPeriodsWithPickerButtonsAndAll() {
		// Two notes a day apart on either side of a year boundary, so each month view lists
		// exactly one of them.
		NoteUtils.createContents(context, date(2025, Calendar.DECEMBER, 31), "大晦日", null, "");
		NoteUtils.createContents(context, date(2026, Calendar.JANUARY, 1), "元日", null, "");
		ListMain list = startList();

		list.findViewById(R.id.txtListMonth).performClick();
		// Runs the pending fragment transaction so the picker can be found by its "dialog" tag.
		list.getFragmentManager().executePendingTransactions();
		YearPickerDialogFragment picker =
				(YearPickerDialogFragment) list.getFragmentManager().findFragmentByTag("dialog");
		picker.mYearPicker.setValue(2025);
		// The month picker shows 1 to 12, so 12 means December.
		picker.mMonthPicker.setValue(12);
		((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the list reload after OK before it is checked.
		idle();
		assertEquals(Collections.singletonList("大晦日"), listed(list));

		list.findViewById(R.id.btnNextMonth).performClick();
		assertEquals(Collections.singletonList("元日"), listed(list));
		list.findViewById(R.id.btnPrevMonth).performClick();
		assertEquals(Collections.singletonList("大晦日"), listed(list));
		View shown = list.mViewFlipper.getCurrentView();
		// A fling from x=300 to x=50 is a leftward swipe; like the next-month button, it moves
		// from December to January and turns the flipper to another page.
		list.mGestureListener.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0),
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 100, 0), -1000, 0);
		assertEquals(Collections.singletonList("元日"), listed(list));
		assertTrue(shown != list.mViewFlipper.getCurrentView());

		list.findViewById(R.id.btnSelectSearch).performClick();
		((RadioButton) dialog().findViewById(R.id.rbSearchAll)).setChecked(true);
		click(AlertDialog.BUTTON_POSITIVE);
		// In the all-notes mode both notes are listed, oldest first, and the month label and next
		// button are hidden.
		assertEquals(Arrays.asList("大晦日", "元日"), listed(list));
		assertEquals(View.GONE, list.findViewById(R.id.txtListMonth).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.btnNextMonth).getVisibility());
	}

	@Test
	public void filtersNotesByEveryChosenTag() {
		NoteUtils.createContents(context, thisMonth(5), "植物と昆虫", null, "#00#02");
		NoteUtils.createContents(context, thisMonth(6), "植物だけ", null, "#00");
		NoteUtils.createContents(context, thisMonth(7), "昆虫だけ", null, "#02");
		ListMain list = startList();
		list.findViewById(R.id.btnSelectSearchTag).performClick();
		((CheckBox) dialog().findViewById(R.id.rbSearchTag01)).setChecked(true);
		((CheckBox) dialog().findViewById(R.id.rbSearchTag03)).setChecked(true);
		click(AlertDialog.BUTTON_POSITIVE);
		// Tags combine with AND: ticking the boxes stored as #00 and #02 keeps only the note that
		// has both.
		assertEquals(Collections.singletonList("植物と昆虫"), listed(list));
	}

	@Test
	public void longPressDeletesThatNoteAndTapOpensThatNote() throws Exception {
		long first = thisMonth(1);
		long second = thisMonth(2);
		NoteUtils.createContents(context, first, "一つ目", NoteUtils.makeUri(first), "");
		NoteUtils.createContents(context, second, "二つ目", NoteUtils.makeUri(second), "");
		NoteUtils.createContents(context, thisMonth(3), "三つ目", null, "");
		for (long date : new long[]{first, second}) {
			// The first two notes get image files, so that the delete can be shown to remove only
			// the deleted note's image.
			NoteUtils.copyImage(context, Screens.picture("p.png"), NoteUtils.makeUri(date));
		}
		ListMain list = startList();
		click(AlertDialog.BUTTON_POSITIVE);
		GridView grid = (GridView) list.mViewFlipper.getCurrentView();

		// A long press on position 0 asks for confirmation; after OK, the first note and its image
		// file are gone and the second note's image stays.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("二つ目", "三つ目"), listed(list));
		assertFalse(Screens.imageFile(first).exists());
		assertTrue(Screens.imageFile(second).exists());

		// After the delete, position 1 is the third note, so the editor must be started with that
		// note's time in the date extra.
		grid.performItemClick(null, 1, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(NoteActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(thisMonth(3), open.getLongExtra("date", 0));
	}

	@Test
	public void settingsSurviveARestart() {
		ListMain list = startList();
		click(AlertDialog.BUTTON_POSITIVE);
		shadowOf(list).clickMenuItem(R.id.action_settings_config);
		AlertDialog config = dialog();
		((RadioButton) config.findViewById(R.id.rbOpenPageInput)).setChecked(true);
		((RadioButton) config.findViewById(R.id.rbImageSizeLarge)).setChecked(true);
		((RadioButton) config.findViewById(R.id.rbConfigSearchAll)).setChecked(true);
		click(AlertDialog.BUTTON_POSITIVE);
		list.findViewById(R.id.btnEnd).performClick();
		assertTrue(list.isFinishing());

		// This old note can be listed only if the all-notes mode was kept; the current-month mode
		// would hide it.
		NoteUtils.createContents(context, date(2001, Calendar.MAY, 5), "昔のメモ", null, "");
		ListMain again = startList();
		assertEquals(Collections.singletonList("昔のメモ"), listed(again));
		// The start-page setting makes the restarted list open the editor straight away, with no
		// notice because it was seen before.
		Intent editor = shadowOf(again).getNextStartedActivity();
		assertEquals(NoteActivity.class.getName(), editor.getComponent().getClassName());
		Robolectric.buildActivity(NoteActivity.class, editor).setup();
		// The large size setting is in force in NoteUtils once the editor has started.
		assertEquals(NoteUtils.SAVE_FITSIZE_LARGE, NoteUtils.getSaveFitSize());
	}

	@Test
	public void helpIntroNoticeAndWebLinks() {
		ListMain list = startList();
		click(AlertDialog.BUTTON_POSITIVE);
		WebPage web = new WebPage();
		int[] labels = {R.id.lbCopyright, R.id.lbWebpage, R.id.lbPrivacy};
		Object[] uris = {web.getEcobioUri(), web.getEcobioUri(), web.getEcobioPrivacyUri()};
		for (int i = 0; i < labels.length; i++) {
			list.findViewById(labels[i]).performClick();
			Intent view = shadowOf(list).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(uris[i], view.getData());
		}
		// The intro and notice menu items each show a dialog that OK closes.
		for (int item : new int[]{R.id.action_settings_intro, R.id.action_settings_conf}) {
			shadowOf(list).clickMenuItem(item);
			assertTrue(dialog().isShowing());
			click(AlertDialog.BUTTON_POSITIVE);
		}
		shadowOf(list).clickMenuItem(R.id.action_settings_help);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// The help screen shows an external path that contains /Download/.
		assertTrue(((TextView) help.findViewById(R.id.txtHelpExternalPath)).getText()
				.toString().contains("/Download/"));
		help.findViewById(R.id.btnReturn).performClick();
		assertTrue(help.isFinishing());
	}
}
