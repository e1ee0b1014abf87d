// Stand-in for Cordova 2's plugin base: the bridge hands it the web view and calls execute.
package org.apache.cordova.api;

import android.webkit.WebView;

import org.json.JSONArray;

public abstract class Plugin {
	public WebView webView;

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	// hands the result to the page's callback
	public void success(PluginResult result, String callbackId) {
		// Cordova sends the result through its bridge; here a javascript: URL is loaded directly.
		webView.loadUrl("javascript:cordova.callbackSuccess('" + callbackId + "'," + result.getJSONString() + ");");
	}
}
