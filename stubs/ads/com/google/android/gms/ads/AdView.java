// Stand-in for the ad SDK's AdView (the ad network can't be had here): a plain grey placeholder of
// the banner's size with a word on it. loadAd fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context) {
		super(context);
		setText("広告");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.GRAY);
	}

	public void setAdSize(AdSize adSize) {
		float density = getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams((int) (adSize.getWidth() * density),
				(int) (adSize.getHeight() * density)));
	}

	public void loadAd(AdRequest request) {
		// No ad network here: the placeholder stays as it is.
	}
}
