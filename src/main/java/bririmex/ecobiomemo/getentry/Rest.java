package bririmex.ecobiomemo.getentry;

import android.content.Context;

import bririmex.ecobiomemo.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches an entry's flat-file text from DDBJ's getentry service.
 */
public class Rest extends EntryManager {
	/**
	 * The service's base address; the accession number and the query follow it.
	 */
	public static String BASE_URL = "https://getentry.ddbj.nig.ac.jp/getentry/na/";
	/**
	 * The service answers an accession it lacks with a text that starts with this.
	 */
	static final String NO_ENTRY_ANSWER = "Error";

	public Rest(Context context) {
		super(context);
	}

	@Override
	public String getEntry(String accessionNo) {
		String text = "";
		HttpURLConnection connection = null;
		try {
			URL url = new URL(BASE_URL + URLEncoder.encode(accessionNo, "UTF-8")
					+ "?format=flatfile&filetype=txt&limit=10");
			connection = (HttpURLConnection) url.openConnection();
			text = readEntry(connection.getInputStream());
		} catch (IOException e) {
			setErrorMessage(getContext().getString(R.string.msgNetworkError));
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return text;
	}

	/**
	 * False for empty text and for the service's answer to an accession it lacks.
	 */
	public static boolean existsResults(String text) {
		return text != null && text.trim().length() > 0 && !text.startsWith(NO_ENTRY_ANSWER);
	}
}
