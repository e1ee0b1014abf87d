// Stand-in for Cordova 2's activity (the served Cordova no longer has this API): it makes the web view,
// loads a page and bridges the page's exec to the plugins that res/xml/plugins.xml registers.
package org.apache.cordova;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.api.PluginManager;

public class DroidGap extends Activity {
	public WebView appView;

	public void init(WebViewClient webViewClient) {
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		appView.setWebViewClient(webViewClient);
		appView.addJavascriptInterface(new PluginManager(appView, this), "_cordovaNative");
	}

	/**
	 * Cordova calls init first when no web view exists; here init must already have run.
	 */
	public void loadUrl(String url) {
		appView.loadUrl(url);
	}
}
