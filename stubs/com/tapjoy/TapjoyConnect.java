// Stand-in for Tapjoy (an ad service, not rebuilt): it keeps the user id and counts the times it shows offers.
package com.tapjoy;

import android.util.Log;

public class TapjoyConnect {
	private static final TapjoyConnect instance = new TapjoyConnect();

	public String userID;
	public int offersShown;

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * Only counts and logs here; the Tapjoy SDK opens its offer wall.
	 */
	public void showOffers() {
		offersShown++;
		Log.i("Tapjoy", "showOffers for user " + userID);
	}
}
