package bririmex.ecobiomemo.common;

import android.support.v7.app.ActionBarActivity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * An action-bar activity that can show an ad banner.
 */
public class AddActionBarActivity extends ActionBarActivity {

	/**
	 * Puts a banner into the LinearLayout with the given id and asks it to load an ad.
	 */
	protected void showAdd(int layoutId) {
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		LinearLayout layout = (LinearLayout) findViewById(layoutId);
		layout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}
}
