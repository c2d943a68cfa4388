/*
 * Exercises the note editor, opened from the list that @Before starts with its notice closed. The
 * tests add, edit and move notes, attach images from the picker, the camera or a share, draw
 * stamps, send notes, and leave with or without saving. Results are checked through the stored row
 * (NoteUtils.getDiary), the image file (Screens.imageFile) and the list (Screens.listed). A note
 * is keyed by the time in the date extra of the intent that opened its editor. The helpers wrap
 * the steps most tests repeat: opening an editor from the add button or a grid cell, saving and
 * returning, and picking a picture.
 */
package bririmex.ecobiomemo.dailynote;

import static bririmex.ecobiomemo.dailynote.Screens.click;
import static bririmex.ecobiomemo.dailynote.Screens.dialog;
import static bririmex.ecobiomemo.dailynote.Screens.follow;
import static bririmex.ecobiomemo.dailynote.Screens.idle;
import static bririmex.ecobiomemo.dailynote.Screens.imageFile;
import static bririmex.ecobiomemo.dailynote.Screens.listed;
import static bririmex.ecobiomemo.dailynote.Screens.returnTo;
import static bririmex.ecobiomemo.dailynote.Screens.thisMonth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import bririmex.ecobiomemo.R;

@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private ListMain list;

	@Before
	public void startList() {
		list = Screens.startList();
		click(AlertDialog.BUTTON_POSITIVE);
	}

	private NoteActivity addMemo() {
		list.findViewById(R.id.btnAddMemo).performClick();
		return follow(list, NoteActivity.class);
	}

	private NoteActivity openCell(int position) {
		GridView grid = (GridView) list.mViewFlipper.getCurrentView();
		// Tapping a cell opens that note; the list runs oldest first, so position 0 is this
		// month's earliest note.
		grid.performItemClick(null, position, 0);
		return follow(list, NoteActivity.class);
	}

	private static void type(Activity note, String text) {
		((EditText) note.findViewById(R.id.txtMemoContent)).setText(text);
	}

	private void saveAndReturn(NoteActivity note) {
		note.findViewById(R.id.btnSaveExit).performClick();
		// Saving must finish the editor before control goes back to the list.
		assertTrue(note.isFinishing());
		returnTo(list, note);
	}

	private void pickPicture(NoteActivity note) throws Exception {
		note.findViewById(R.id.btnPicture).performClick();
		Intent pick = shadowOf(note).getNextStartedActivityForResult().intent;
		// The picker must be an ACTION_GET_CONTENT request; its answer carries a test picture as
		// data, and idle lets the image load.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(note).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Screens.picture("pick.png")));
		idle();
	}

	private static long dateOf(NoteActivity note) {
		// Returns 0 if the intent has no date extra.
		return note.getIntent().getLongExtra("date", 0);
	}

	@Test
	public void addsANoteWithTagsThatThenShowsInTheList() {
		NoteActivity note = addMemo();
		type(note, "ヤマユリが咲いた");
		note.findViewById(R.id.btnSelectSearchTag).performClick();
		((CheckBox) dialog().findViewById(R.id.rbSearchTag01)).setChecked(true);
		((CheckBox) dialog().findViewById(R.id.rbSearchTag03)).setChecked(true);
		click(AlertDialog.BUTTON_POSITIVE);
		saveAndReturn(note);

		assertEquals(Collections.singletonList("ヤマユリが咲いた"), listed(list));
		// Ticking the first and third tag boxes stores "#00#02", so the boxes map to two-digit
		// tags that start at 00.
		assertEquals("#00#02", NoteUtils.getDiary(context, dateOf(note)).searchTag);
	}

	@Test
	public void editsANoteAndRefusesMovingItOntoAnotherNote() {
		long first = thisMonth(10);
		long second = thisMonth(11);
		NoteUtils.createContents(context, first, "一つ目", null, "");
		NoteUtils.createContents(context, second, "二つ目", null, "");
		// Lets the list reload after the notes are written, so that cell 0 is the first note.
		idle();

		NoteActivity note = openCell(0);
		assertEquals("一つ目", ((EditText) note.findViewById(R.id.txtMemoContent)).getText().toString());
		type(note, "一つ目（書き直し）");
		note.findViewById(R.id.txtSubjectDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) dialog();
		Calendar target = Calendar.getInstance();
		target.setTimeInMillis(second);
		// Picks the second note's date, which is already taken.
		picker.updateDate(target.get(Calendar.YEAR), target.get(Calendar.MONTH), target.get(Calendar.DATE));
		click(AlertDialog.BUTTON_POSITIVE);
		// Saving onto a taken date raises a second dialog; OK on it closes it, the note keeps its
		// own date, and both notes remain with only the first one's text changed.
		assertTrue(dialog().isShowing());
		click(AlertDialog.BUTTON_POSITIVE);
		saveAndReturn(note);

		assertEquals("一つ目（書き直し）", NoteUtils.getDiary(context, first).contents);
		assertEquals("二つ目", NoteUtils.getDiary(context, second).contents);
		assertEquals(2, listed(list).size());
	}

	@Test
	public void movesANoteToAFreeDate() {
		long first = thisMonth(10);
		NoteUtils.createContents(context, first, "動かすメモ", null, "");
		idle();
		NoteActivity note = openCell(0);
		note.findViewById(R.id.txtSubjectDate).performClick();
		((DatePickerDialog) dialog()).updateDate(2020, Calendar.MARCH, 3);
		click(AlertDialog.BUTTON_POSITIVE);
		saveAndReturn(note);

		assertNull(NoteUtils.getDiary(context, first));
		// A free date is accepted: the row is gone from its old time and is found at the new one.
		assertEquals("動かすメモ", NoteUtils.getDiary(context, Screens.date(2020, Calendar.MARCH, 3)).contents);
	}

	@Test
	public void attachesAnImageShowsItsThumbnailAndDeletesIt() throws Exception {
		NoteActivity note = addMemo();
		note.findViewById(R.id.btnPicture).performClick();
		// A RESULT_OK answer without data counts as no image, and the title of the dialog says so.
		shadowOf(note).receiveResult(shadowOf(note).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals("画像は取得されませんでした。", shadowOf(dialog()).getTitle());
		click(AlertDialog.BUTTON_POSITIVE);
		pickPicture(note);
		// The stamp button is visible once the picture has loaded.
		assertEquals(View.VISIBLE, note.findViewById(R.id.btnSelectPoint).getVisibility());
		saveAndReturn(note);
		long date = dateOf(note);
		assertTrue(imageFile(date).isFile());
		// The row's imageurl is NoteUtils.makeUri of the note's time, which ties the image file to
		// the note.
		assertEquals(NoteUtils.makeUri(date).toString(), NoteUtils.getDiary(context, date).imageurl);

		GridView grid = (GridView) list.mViewFlipper.getCurrentView();
		View cell = grid.getAdapter().getView(0, null, grid);
		Bitmap thumbnail = (Bitmap) cell.findViewById(R.id.ImageView01).getTag();
		// The cell keeps its thumbnail bitmap as the view's tag; with a wide test picture, for
		// example 200 by 100, integer division gives 2.
		assertEquals(2, thumbnail.getWidth() / thumbnail.getHeight());

		note = openCell(0);
		shadowOf(note).clickMenuItem(R.id.action_settings_img_delete);
		click(AlertDialog.BUTTON_POSITIVE);
		saveAndReturn(note);
		assertNull(NoteUtils.getDiary(context, date).imageurl);
		// Deleting the image through the menu and then saving clears imageurl and removes the
		// file.
		assertFalse(imageFile(date).exists());
	}

	@Test
	public void takesAPictureWithTheCamera() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		list.findViewById(R.id.btnAddMemo).performClick();
		ActivityController<NoteActivity> editor = Robolectric.buildActivity(NoteActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup();
		editor.get().findViewById(R.id.btnCamera).performClick();
		Intent capture = shadowOf(editor.get()).getNextStartedActivityForResult().intent;
		// The editor is recreated before the camera answers, so the capture result has to reach
		// the new instance.
		NoteActivity note = editor.recreate().get();
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a picture to the path given in the capture intent's EXTRA_OUTPUT, as a camera app
		// would.
		Files.copy(new File(Screens.picture("shot.png").getPath()).toPath(), new File(output.getPath()).toPath());
		shadowOf(note).receiveResult(capture, Activity.RESULT_OK, null);
		idle();
		saveAndReturn(note);
		assertTrue(imageFile(dateOf(note)).isFile());
	}

	@Test
	public void stampsAreSavedIntoTheNotesImage() throws Exception {
		NoteActivity note = addMemo();
		note.findViewById(R.id.btnSelectPoint).performClick();
		((EditText) dialog().findViewById(R.id.editStampEnumInit)).setText("-");
		click(AlertDialog.BUTTON_POSITIVE);
		// An enumeration start of "-" leaves the count at 0.
		assertEquals(0, StampImageView.getEnumInitCount());
		pickPicture(note);
		ImageView image = (ImageView) note.findViewById(R.id.ImageView01);
		// Saves the image once with no stamps, to give bytes that the stamped save can be compared
		// with.
		NoteUtils.saveBitmap(note, dateOf(note), image, new ArrayList<StampImageView.TypePoint>(), NoteUtils.NORMAL_FILE);
		byte[] plain = Files.readAllBytes(imageFile(dateOf(note)).toPath());
		note.findViewById(R.id.btnSelectPoint).performClick();
		AlertDialog point = dialog();
		point.findViewById(R.id.chkArrow).performClick();
		point.findViewById(R.id.chkText).performClick();
		((EditText) point.findViewById(R.id.editStampText)).setText("花");
		point.findViewById(R.id.chkEnum).performClick();
		((EditText) point.findViewById(R.id.editStampEnumInit)).setText("7");
		// Arrow, the text 花 and numbering from 7 are turned on together, then red, a white
		// background and a large stamp are chosen.
		click(AlertDialog.BUTTON_POSITIVE);
		note.findViewById(R.id.btnInputColor).performClick();
		dialog().findViewById(R.id.rbRed).performClick();
		dialog().findViewById(R.id.rbBackColorWhite).performClick();
		dialog().findViewById(R.id.rbStampLarge).performClick();
		click(AlertDialog.BUTTON_POSITIVE);

		touch(image, 20, image.getHeight() / 2);
		touch(image, 60, image.getHeight() / 2);
		note.findViewById(R.id.btnUndoImage).performClick();
		touch(image, 100, image.getHeight() / 2);
		StampImageView stamps = (StampImageView) image;
		assertEquals(2, stamps.getPoints().size());
		// The tap at 20 takes 7 and the tap at 60 takes 8; undo removes the second stamp and its
		// number, so the tap at 100 gets 8 again and two stamps remain.
		assertEquals(Integer.valueOf(8), stamps.getPoints().get(1).enumCount);

		saveAndReturn(note);
		byte[] saved = Files.readAllBytes(imageFile(dateOf(note)).toPath());
		// The stamps must change the bytes of the saved file.
		assertFalse(Arrays.equals(plain, saved));
	}

	private static void touch(View view, float x, float y) {
		// A tap is an ACTION_DOWN followed by an ACTION_UP at the same point.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void sendsTheNoteByMailTextImageAndBoth() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NoteActivity note = addMemo();
		type(note, "送るメモ");
		pickPicture(note);
		int[] choices = {R.id.rbActionSendMail, R.id.rbActionSendText, R.id.rbActionSendImage, R.id.rbActionSend};
		// Each send choice is paired with the MIME type that its ACTION_SEND intent must carry;
		// the last choice also sends text/plain.
		String[] types = {"message/rfc822", "text/plain", "image/png", "text/plain"};
		for (int i = 0; i < choices.length; i++) {
			shadowOf(note).clickMenuItem(R.id.action_settings_actionsend);
			dialog().findViewById(choices[i]).performClick();
			click(AlertDialog.BUTTON_POSITIVE);
			Intent chooser = shadowOf(note).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// Each send goes through a chooser, which holds the real intent in EXTRA_INTENT.
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(types[i], send.getType());
			// All choices except the image-only one (index 2) carry the note's text.
			if (i != 2) {
				assertEquals("送るメモ", send.getStringExtra(Intent.EXTRA_TEXT));
			}
			// All choices except the text-only one (index 1) attach a non-empty image file as
			// EXTRA_STREAM.
			if (i != 1) {
				Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
				assertTrue(new File(stream.getPath()).length() > 0);
			}
		}
		shadowOf(note).clickMenuItem(R.id.action_settings_actionimage);
		dialog().findViewById(R.id.rbActionViewImage).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		Intent view = shadowOf(note).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/png", view.getType());
	}

	@Test
	public void sharedTextAndImageOpenANewNote() throws Exception {
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/*")
				.putExtra(Intent.EXTRA_TEXT, "共有された文")
				.putExtra(Intent.EXTRA_STREAM, Screens.picture("shared.png"));
		// Sharing text with an image to the list opens a new editor that holds both.
		ListMain receiver = Robolectric.buildActivity(ListMain.class, share).setup().get();
		NoteActivity note = follow(receiver, NoteActivity.class);
		assertEquals("共有された文", ((EditText) note.findViewById(R.id.txtMemoContent)).getText().toString());
		// A loaded image is kept as the ImageView's tag.
		assertNotNull(((ImageView) note.findViewById(R.id.ImageView01)).getTag());
		note.findViewById(R.id.btnSaveExit).performClick();
		// Saving a shared note writes its image file.
		assertTrue(imageFile(dateOf(note)).isFile());
	}

	@Test
	public void cancelAndBackCloseWithoutSaving() {
		NoteActivity note = addMemo();
		type(note, "捨てるメモ");
		note.findViewById(R.id.btnCancel).performClick();
		click(AlertDialog.BUTTON_NEGATIVE);
		// Cancel asks first, and the negative answer keeps the editor open.
		assertFalse(note.isFinishing());
		note.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Back asks the same question; after OK the editor finishes with RESULT_OK and no row is
		// saved.
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(note.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
		assertNull(NoteUtils.getDiary(context, dateOf(note)));

		note = addMemo();
		type(note, "一覧に戻るメモ");
		shadowOf(note).clickMenuItem(R.id.action_settings_listmain);
		click(AlertDialog.BUTTON_POSITIVE);
		// The list menu item saves the note and finishes with ACTION_RESULT_LISTMAIN instead of
		// RESULT_OK.
		assertEquals(NoteActivity.ACTION_RESULT_LISTMAIN, shadowOf(note).getResultCode());
		assertEquals("一覧に戻るメモ", NoteUtils.getDiary(context, dateOf(note)).contents);
	}
}
