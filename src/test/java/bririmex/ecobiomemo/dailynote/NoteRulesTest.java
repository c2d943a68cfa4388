/*
 * Checks the rules beneath the note screens with Robolectric. Tag numbers are written as a string
 * of '#' plus two-digit numbers and read back with non-number parts skipped, and tag numbers are
 * turned into tag names in order. It also checks that the text work file can be created in the
 * app's folder and how undoing stamps moves the shared stamp count.
 */
package bririmex.ecobiomemo.dailynote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The rules under the jobs: the tag string that notes store and search, and stamp numbering.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteRulesTest {

	@Test
	public void tagStringRoundTripsAndSkipsWhatIsNotANumber() {
		// Each tag number is written after a '#' and padded to two digits, so 1 and 12 give
		// "#01#12".
		assertEquals("#01#12", NoteUtils.makeTagNoString(new ArrayList<Integer>(Arrays.asList(1, 12))));
		assertEquals(Arrays.asList(1, 12), NoteUtils.separatTags("#01#12"));
		// "x" is not a number and is dropped, so only 3 is left.
		assertEquals(Collections.singletonList(3), NoteUtils.separatTags("#x#03"));
		// Null input gives an empty list here and an empty string below, not an exception.
		assertEquals(Collections.emptyList(), NoteUtils.separatTags(null));
		assertEquals("", NoteUtils.makeTagNoString(null));
	}

	@Test
	public void tagTextNamesEachTagInOrder() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// Tag numbers 00 and 02 are named in the order given, each after its own '#'.
		assertEquals("#植物#昆虫", NoteUtils.getTagText(activity, NoteUtils.separatTags("#00#02")));
		assertEquals("", NoteUtils.getTagText(activity, null));
	}

	@Test
	public void textWorkFileCanBeWrittenInTheAppsFolder() throws Exception {
		File file = new File(NoteUtils.getTextUri("bririmex.ecobiomemo").getPath());
		// createNewFile returns true only when no file was there before, so a leftover work file
		// would fail this.
		assertTrue(file.createNewFile());
		// The file is removed so that a later run can create it again.
		file.delete();
	}

	@Test
	public void undoRollsTheNumberBackOnlyForANumberedStamp() {
		StampImageView view = new StampImageView(Robolectric.buildActivity(Activity.class).get(), null);
		// The stamp count is static and shared by every view, so the test sets a known start
		// before adding stamps.
		StampImageView.setEnumInitCount(1);
		view.addPoint(new Point(1, 1), Color.RED, Color.TRANSPARENT, 30, false, 0, false, null, true);
		view.addPoint(new Point(2, 2), Color.RED, Color.TRANSPARENT, 30, true, 1, true, "a", false);
		view.undoPoint();
		// The count is read after each undo: 2 after the first undo, then 1 after the second.
		assertEquals(2, StampImageView.getEnumInitCount());
		view.undoPoint();
		assertEquals(1, StampImageView.getEnumInitCount());
		view.undoPoint();
		// A third undo still leaves the point list empty.
		assertEquals(0, view.getPoints().size());
	}
}
