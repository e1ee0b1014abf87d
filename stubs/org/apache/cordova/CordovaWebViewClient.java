// Stand-in for Cordova 2's web view client: the client of the activity's web view, built with the activity.
package org.apache.cordova;

import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {
	/**
	 * Cordova's client keeps the activity it is given; this ignores it.
	 */
	public CordovaWebViewClient(DroidGap ctx) {
	}
}
