// Stand-in for the ad SDK's AdRequest (the ad network can't be had here): only what showAdd uses.
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
