/*
 * Starts ListMain once through Robolectric with a launcher intent and lets queued main-thread work
 * run. It then prints the title, the visible texts on screen and, if a dialog is showing, the
 * dialog's texts as well. It asserts nothing, because the output is meant to be read.
 */
package bririmex.ecobiomemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bririmex.ecobiomemo.dailynote.ListMain;

/**
 * Starts the app as the launcher does, with Robolectric as the device, and prints what the first
 * screen shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("bririmex.ecobiomemo");
		ListMain list = Robolectric.buildActivity(ListMain.class, launch).setup().visible().get();
		// Runs posted work, such as a dialog shown after setup, before anything is printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + list.getTitle());
		print(list.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		// A view that is not VISIBLE hides its whole subtree, so its children are skipped as well.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// A TextView prints its text, or its hint in brackets when the text is empty; one with
			// no text and no hint prints nothing.
			if (text.length() > 0 || hint != null) {
				System.out.println(view.getClass().getSimpleName() + ": "
						+ (text.length() > 0 ? text : "(" + hint + ")"));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
