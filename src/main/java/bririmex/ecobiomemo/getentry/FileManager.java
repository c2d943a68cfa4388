/*
 * Treats each entry as a text file reached by appending its name to EntryDataProvider's content
 * Uri, and reads, writes and deletes it through the ContentResolver. Failures are not thrown. They
 * leave an error message through setErrorMessage, and getEntry then returns an empty string.
 */
package bririmex.ecobiomemo.getentry;

import android.content.Context;
import android.net.Uri;

import bririmex.ecobiomemo.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads, writes and deletes the .txt files that EntryDataProvider serves.
 */
public class FileManager extends EntryManager {

	public FileManager(Context context) {
		super(context);
	}

	private Uri getUri(String fileName) {
		return Uri.withAppendedPath(EntryDataProvider.CONTENT_URI, fileName);
	}

	@Override
	public String getEntry(String fileName) {
		String text = "";
		try {
			InputStream is = getContext().getContentResolver().openInputStream(getUri(fileName));
			// openInputStream may return null; throwing here gives that case the same read-error
			// message.
			if (is == null) {
				throw new IOException(fileName);
			}
			text = readEntry(is);
		} catch (IOException e) {
			setErrorMessage(getContext().getString(R.string.msgFileReadError));
		}
		return text;
	}

	public void saveResultToFile(String fileName, String text) {
		try {
			OutputStream os = getContext().getContentResolver().openOutputStream(getUri(fileName), "w");
			// The text is stored as UTF-8 bytes.
			os.write(text.getBytes("UTF-8"));
			os.close();
		} catch (IOException e) {
			setErrorMessage(getContext().getString(R.string.msgFileWriteError));
		}
	}

	public void deleteTextFile(String fileName) {
		getContext().getContentResolver().delete(getUri(fileName), null, null);
	}
}
