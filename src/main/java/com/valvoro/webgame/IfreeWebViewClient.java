/*
 * Injects the game's setup script into the Cordova web view each time a page finishes loading.
 * onPageFinished reads the run parameters to get a mode, and on the game page may first replay the
 * script files in the run list. It then decodes the on-disk client config, pushes its pay and
 * global settings into window globals, and calls the init entry with the run parameters plus a
 * version field. All script goes in through loadUrl with javascript: URLs, so it runs in the page
 * in the order issued.
 */
package com.valvoro.webgame;

import android.webkit.WebView;

import com.valvoro.phonegapplugin.MD5;

import org.apache.cordova.CordovaWebViewClient;
import org.json.JSONException;
import org.json.JSONObject;

public class IfreeWebViewClient extends CordovaWebViewClient {
	GameActivity mActivity = null;
	public IfreeWebViewClient(GameActivity activity) {
		super(activity);
		this.mActivity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// If RUN_PARAMS is not valid JSON or has no Mode, mode stays 0 and the run list is
		// skipped.
		int mode = 0;
		try {
			mode = new JSONObject(Constance.RUN_PARAMS).getInt("Mode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String title = view.getTitle();
		// The run list loads only when mode is 2 or more and the page title equals the game name.
		if (mode >= 2 && title.equals(Constance.GAME_NAME)) {
			this.runListJS(view);
		}
		
		String configFilePath = "/data/data/com.galberix/files/client/config.cfg";
		String filedata = Utils.readFileData(configFilePath);
		String config_src = Utils.decodeString(filedata);
		//Change config init parameters
		try {
			JSONObject jConfig = new JSONObject(config_src);
			//pay_Info
			JSONObject jpayInfo = jConfig.getJSONObject("pay_Info");
			view.loadUrl("javascript: window.pay_Info=" + jpayInfo.toString());		
			
			JSONObject jGlobalCfg = jConfig.getJSONObject("globalCfg");
			jGlobalCfg.put("productName", Constance.PRODUCT_NAME);
			jGlobalCfg.put("lng_Default", "en");
			jGlobalCfg.put("lng_country", "en");
			
			String oriUuid = Utils.getDeviceId(mActivity);
			// The hashed device id is used as both sysuser and syscode, so both stay the same on
			// one device.
			String uuid = MD5.getMD5(oriUuid);
			jGlobalCfg.put("sysuser",uuid);
			jGlobalCfg.put("syspassword","password");
			jGlobalCfg.put("syscode", uuid);
			jGlobalCfg.put("platform", "android");
			view.loadUrl("javascript: window.window.globalCfgJs=" + jGlobalCfg.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}		

		String params = null;
		try {
			JSONObject jRunParams = new JSONObject(Constance.RUN_PARAMS);
			// For example, a localVerInfoString of "105" gives a ver of "1-105".
			String ver = "1-" + GameActivity.localVerInfoString;
			jRunParams.put("ver", ver);
			params = jRunParams.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String js = null;
		// Falls back to the raw run parameters when they could not be parsed to add the version.
		if (params == null)
			js = Constance.INIT_RUN + "(" + Constance.RUN_PARAMS + ");";
		else
			js = Constance.INIT_RUN + "(" + params + ");";

		view.loadUrl("javascript:" + js);

		super.onPageFinished(view, url);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	private void runListJS(WebView wv) {
		// Strips the brackets and quotes so a list such as ["a.js","b.js"] yields the names a.js
		// and b.js.
		String runlist = Constance.RUN_LIST.replaceAll("\\[", "");
		runlist = runlist.replaceAll("\\]", "");
		String rArray[] = runlist.split(",");
		String js;

		for (String file : rArray) {
			js = Utils.getEncodeFileContent(file.replaceAll("\"", "").replace("\\", ""));
			// Drops everything after the last semicolon; if there is none, pos is -1 and the
			// script becomes empty.
			int pos= js.lastIndexOf(";");
			js=js.substring(0,pos+1);
			wv.loadUrl("javascript:" + js);
		}
	}
}
