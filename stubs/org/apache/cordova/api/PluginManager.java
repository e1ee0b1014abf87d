// Stand-in for Cordova 2's plugin manager: the page's exec(service, action, callbackId, args) reaches the plugin
// registered under that service in res/xml/plugins.xml, and is answered with the plugin's result.
package org.apache.cordova.api;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

public class PluginManager {
	private final WebView webView;
	private final Map<String, String> classes = new HashMap<String, String>();
	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();

	public PluginManager(WebView webView, Context ctx) {
		this.webView = webView;
		XmlResourceParser xml = ctx.getResources().getXml(
				ctx.getResources().getIdentifier("plugins", "xml", ctx.getPackageName()));
		try {
			for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
				if (e == XmlPullParser.START_TAG && xml.getName().equals("plugin")) {
					classes.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("res/xml/plugins.xml can't be read", e);
		}
	}

	public String exec(String service, String action, String callbackId, String jsonArgs)
			throws ReflectiveOperationException, JSONException {
		Plugin plugin = plugins.get(service);
		if (plugin == null) {
			// A service missing from plugins.xml makes Class.forName get null and throw, where
			// Cordova answers with a class-not-found status.
			plugin = (Plugin) Class.forName(classes.get(service)).getDeclaredConstructor().newInstance();
			plugin.webView = webView;
			plugins.put(service, plugin);
		}
		// The result is returned to the caller at once, where Cordova sends it to the page's
		// callback.
		return plugin.execute(action, new JSONArray(jsonArgs), callbackId).getJSONString();
	}
}
