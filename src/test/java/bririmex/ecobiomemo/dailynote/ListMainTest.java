package bririmex.ecobiomemo.dailynote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import bririmex.ecobiomemo.R;

@RunWith(RobolectricTestRunner.class)
public class ListMainTest {

	@Test
	public void launcherListsNotesOfCurrentMonthAndShowsNoticeOnce() {
		ListMain list = Robolectric.buildActivity(ListMain.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) list.findViewById(R.id.GridView01);
		assertEquals(0, grid.getAdapter().getCount());
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
	}
}
