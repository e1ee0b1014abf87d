/*
 * Shows a full-screen web view with JavaScript on, loading the address passed in the starting
 * intent's PARAMS extra.
 */
package com.valvoro.webgame;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// 内置浏览器：打开 PARAMS 中的地址
public class BrowActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// With no WebViewClient, a WebView hands links to an outside browser; the plain client
		// keeps navigation inside this view.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("PARAMS"));
	}
}
