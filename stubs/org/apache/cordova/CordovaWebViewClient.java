// Stand-in for Cordova 2's web view client: the client of the activity's web view.
package org.apache.cordova;

import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {
	protected DroidGap ctx;

	public CordovaWebViewClient(DroidGap ctx) {
		this.ctx = ctx;
	}
}
