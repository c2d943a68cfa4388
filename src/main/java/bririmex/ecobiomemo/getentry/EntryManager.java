/*
 * Base for classes that fetch an entry as text: subclasses implement getEntry and can use
 * readEntry to turn a UTF-8 stream into CRLF-terminated lines. The runable flag lets other code
 * stop a read between lines, and the error text holds a message for callers to show.
 */
package bririmex.ecobiomemo.getentry;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class EntryManager {
	static final String STR_NEW_LINE = "\r\n";
	/**
	 * Starts true; once it is set false, readEntry stops before the next line and returns what it
	 * has read.
	 */
	private boolean runableFlag = true;
	private Context context = null;
	private String errorText = "";

	EntryManager(Context prameterContext) {
		setContext(prameterContext);
	}

	/*
	 * Setter Getter Methods
	 */

	public void setContext(Context prameterContext) {
		this.context = prameterContext;
	}

	public Context getContext() {
		return context;
	}

	public void setRunableFlag(boolean rflg) {
		this.runableFlag = rflg;
	}

	public boolean isRunable() {
		return runableFlag;
	}

	public String getErrorMessage() {
		return errorText;
	}

	public void setErrorMessage(String text) {
		errorText = text;
	}

	/*
	 * Other Common Methods
	 */
	public abstract String getEntry(String preName);

	/**
	 * Reads the stream's lines, each followed by STR_NEW_LINE, until it ends or isRunable() turns
	 * false, and closes it.
	 */
	String readEntry(InputStream is) throws IOException {
		StringBuilder text = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		String line;
		// The flag is checked before each line, so the result may be only the start of the stream;
		// every kept line, the last included, ends with CRLF.
		while (isRunable() && (line = reader.readLine()) != null) {
			text.append(line).append(STR_NEW_LINE);
		}
		reader.close();
		return text.toString();
	}
}
