/*
 * Turns two fixed web addresses, the site home and its privacy page, into Uri objects on request.
 */
package bririmex.ecobiomemo.common;

import android.net.Uri;

public class WebPage {
	private static String ECOBIO_URI = "https://www.notes-maker.example/";
	private static String ECOBIO_PRIVACY_URI = "https://www.notes-maker.example/?page_id=236";

	public Uri getEcobioUri() {
		return Uri.parse(ECOBIO_URI);
	}

	public Uri getEcobioPrivacyUri() {
		return Uri.parse(ECOBIO_PRIVACY_URI);
	}
}
