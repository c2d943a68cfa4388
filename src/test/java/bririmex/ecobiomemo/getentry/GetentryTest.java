/*
 * Drives the getentry screens end to end with Robolectric against a local HTTP server that is
 * started on a free port for each test. A fetch runs on the result screen's own thread, so tests
 * join that thread and then idle the main looper before reading the screen. The tests cover
 * saving, deleting, cancelling and handing text back through the screens that asked for it. The
 * file-list path for local text files and the provider's handling of bad names are checked too.
 * setUp points the static Rest.BASE_URL at the server and tearDown restores it.
 */
package bririmex.ecobiomemo.getentry;

import static bririmex.ecobiomemo.dailynote.Screens.click;
import static bririmex.ecobiomemo.dailynote.Screens.dialog;
import static bririmex.ecobiomemo.dailynote.Screens.follow;
import static bririmex.ecobiomemo.dailynote.Screens.idle;
import static bririmex.ecobiomemo.dailynote.Screens.returnTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import bririmex.ecobiomemo.R;
import bririmex.ecobiomemo.dailynote.NoteActivity;
import stub.GetentryServer;

@RunWith(RobolectricTestRunner.class)
public class GetentryTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The address as it was before any test changed it, restored after each test so the static
	 * field does not carry a test's server into the next test.
	 */
	private final String serviceUrl = Rest.BASE_URL;
	private GetentryServer server;
	private NoteActivity note;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Port 0 takes a free port, and entries are read from a folder relative to the working
		// directory.
		server = new GetentryServer(0, Paths.get("stubs/getentry/entries"));
		Rest.BASE_URL = server.baseUrl();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Files left by an earlier test would change list counts and saves, so they are removed;
		// listFiles gives null when the folder is missing, and the loop checks for that.
		File[] left = new File(EntryDataProvider.IMAGEDIR).listFiles();
		for (int i = 0; left != null && i < left.length; i++) {
			left[i].delete();
		}
		note = Robolectric.buildActivity(NoteActivity.class,
				new Intent().putExtra("date", System.currentTimeMillis())).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		Rest.BASE_URL = serviceUrl;
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private static void write(String name, String text) throws Exception {
		File file = new File(EntryDataProvider.IMAGEDIR, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** From the note, through the getentry screen, to the result screen whose fetch has begun. */
	private ActivityController<ResultActivity> open(String accessionNo) {
		note.findViewById(R.id.btnGetentry).performClick();
		main = follow(note, MainActivity.class);
		((EditText) main.findViewById(R.id.txtAccessionNo)).setText(accessionNo);
		main.findViewById(R.id.btnGetentry).performClick();
		// setup() runs the result screen through creation and resume, which starts its fetch;
		// nothing here waits for the fetch.
		return Robolectric.buildActivity(ResultActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup();
	}

	private ResultActivity fetch(String accessionNo) throws InterruptedException {
		ResultActivity result = open(accessionNo).get();
		// join waits for the fetch thread, and idle then runs what that thread posted to the main
		// looper, so the text is on screen.
		result.thread.join();
		idle();
		return result;
	}

	@Test
	public void fetchesAnEntrySavesItAndAddsItToTheNote() throws Exception {
		ResultActivity result = fetch("XX000001");
		String entry = text(result, R.id.returned_text);
		assertTrue(entry.startsWith("LOCUS       XX000001"));
		// The entry's lines end in "\r\n", and the text holds the closing "//" line.
		assertTrue(entry.contains("\r\n//"));

		result.findViewById(R.id.SaveButton).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		File saved = new File(EntryDataProvider.IMAGEDIR, "XX000001.txt");
		assertEquals(entry, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

		result.findViewById(R.id.ReturnMemoButton).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		// The result goes back to the accession screen, which then finishes, and its result is
		// passed on to the note.
		returnTo(main, result);
		assertTrue(main.isFinishing());
		returnTo(note, main);
		assertEquals("\n---- Result from DDBJ ----\n" + entry, text(note, R.id.txtMemoContent));
	}

	@Test
	public void aFetchStillRunningWhenTheScreenTurnsShowsItsEntry() throws Exception {
		// A listening socket that never answers, so the fetch blocks once it connects.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Rest.BASE_URL = "http://127.0.0.1:" + silent.getLocalPort() + GetentryServer.PATH;
		ActivityController<ResultActivity> screen = open("XX000002");
		// accept returns only after the fetch has connected, so the first fetch is surely in
		// flight before the screen is recreated.
		Socket held = silent.accept();
		// Any fetch started after the turn reaches the answering server.
		Rest.BASE_URL = server.baseUrl();
		Thread first = screen.get().thread;
		ResultActivity turned = screen.recreate().get();
		// Closing the held connection and the socket ends the first fetch, and the turned screen
		// must still show entry XX000002.
		held.close();
		silent.close();
		first.join();
		turned.thread.join();
		idle();
		assertTrue(text(turned, R.id.returned_text).startsWith("LOCUS       XX000002"));
	}

	@Test
	public void unknownAccessionAndNetworkFailureAreReported() throws Exception {
		// The server answers an unknown accession with its not-found text and status 200, and the
		// app must report no result.
		ResultActivity result = fetch("XX999999");
		assertEquals(context.getString(R.string.msgNoResult), shadowOf(dialog()).getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());

		server.stop();
		// With the server stopped, the connection fails and a network error is expected.
		fetch("XX000001");
		assertEquals(context.getString(R.string.msgNetworkError), shadowOf(dialog()).getMessage());
	}

	@Test
	public void cancellingAFetchClosesWithoutText() throws Exception {
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Rest.BASE_URL = "http://127.0.0.1:" + silent.getLocalPort() + GetentryServer.PATH;
		ResultActivity result = open("XX000002").get();
		click(AlertDialog.BUTTON_POSITIVE);
		// After two positive-button clicks, the wait-cancel message must show while the fetch is
		// still blocked.
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(context.getString(R.string.msgWaitCancel), shadowOf(dialog()).getMessage());
		// Closing the socket ends the blocked fetch so its thread can be joined.
		silent.close();
		result.thread.join();
		idle();
		assertEquals(context.getString(R.string.msgUserCancel), shadowOf(dialog()).getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());
		returnTo(main, result);
		// After a cancel, the accession screen stays open, unlike after a successful return.
		assertFalse(main.isFinishing());
		main.findViewById(R.id.btnReturn).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(main).getResultCode());
	}

	@Test
	public void readsALocalTextFileIntoTheNoteAndDeletesIt() throws Exception {
		write("my sample.txt", "観察記録\n二行目");
		write("other.txt", "別のファイル");
		write("photo.png", "not text");
		shadowOf(note).clickMenuItem(R.id.action_settings_text_read);
		FileListActivity files = follow(note, FileListActivity.class);
		ListView list = files.getListView();
		// Only the two .txt files are listed, and the .png file is left out.
		assertEquals(2, list.getAdapter().getCount());
		((EditText) files.findViewById(R.id.select_text)).setText("SAMP");
		files.findViewById(R.id.SelectButton).performClick();
		// "SAMP" keeps only "my sample.txt", so the filter ignores case.
		assertEquals(1, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		ResultActivity result = follow(files, ResultActivity.class);
		result.thread.join();
		idle();
		// Each line of a local file ends in "\r\n", including the last one.
		assertEquals("観察記録\r\n二行目\r\n", text(result, R.id.returned_text));
		assertEquals(View.VISIBLE, result.findViewById(R.id.DeleteButton).getVisibility());
		result.findViewById(R.id.DeleteButton).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(EntryDataProvider.IMAGEDIR, "my sample.txt").exists());

		result.findViewById(R.id.ReturnMemoButton).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		returnTo(files, result);
		returnTo(note, files);
		// Local text reaches the note without the DDBJ header line.
		assertEquals("観察記録\r\n二行目\r\n", text(note, R.id.txtMemoContent));
	}

	@Test
	public void providerRefusesNamesOutsideItsFolderAndListsAnUnlistableOneAsEmpty() throws Exception {
		write("inside.txt", "x");
		File outside = new File(new File(EntryDataProvider.IMAGEDIR).getParentFile(), "outside.txt");
		Files.write(outside.toPath(), "keep".getBytes(StandardCharsets.UTF_8));
		// "%2F" keeps "../outside.txt" as a single name, so the provider must refuse it instead of
		// reaching the parent folder.
		Uri escape = Uri.withAppendedPath(EntryDataProvider.CONTENT_URI, "..%2Foutside.txt");
		try {
			context.getContentResolver().openOutputStream(escape, "w");
			fail("a name outside the folder was opened");
		} catch (FileNotFoundException expected) {
		}
		context.getContentResolver().delete(escape, null, null);
		assertTrue(outside.exists());

		File folder = new File(EntryDataProvider.IMAGEDIR);
		new File(folder, "inside.txt").delete();
		folder.delete();
		// A plain file stands where the folder should be, so the folder cannot be listed, and the
		// query must give an empty cursor.
		folder.createNewFile();
		Cursor listed = context.getContentResolver().query(EntryDataProvider.CONTENT_URI, null, null, null, null);
		// The plain file is removed before the assert so that a failure does not leave it blocking
		// later tests.
		folder.delete();
		assertEquals(0, listed.getCount());
	}
}
