/*
 * Main Cordova activity: onCreate builds the update helper and the view controller, publishes the
 * controller in Constance and puts it in its logo state. checkAndUpdate compares versions, updates
 * when needed, reads the game config and sends the controller its menu message. initWebView
 * creates Cordova's web view, attaches the JavaScript bridge, inserts the view into the layout and
 * loads the installed index page; updateAndRestart repeats the update and reloads that page.
 */
package com.valvoro.webgame;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galberix.R;

import org.apache.cordova.DroidGap;

public class GameActivity extends DroidGap implements NativeCall.NativeCallImpl {
	public static final String GAME_URL = "file:///data/data/com.galberix/files/client/index.html";

	// 版本信息，由 Utils 读取
	public static String localVerInfoString = "";
	public static String localVer = "";
	public static String localVerString = "";
	public static String serverVer = "";
	public static String serverVerString = "";
	public static StringBuffer versionInfo;
	public static String serverURL = "";

	public View mainView;
	public Handler handler = new Handler();
	public ViewController handlerFlash;
	public Update mUpdate;
	public NativeCall nativeCall;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUpdate = new Update(this);
		handlerFlash = new ViewController(this);
		Constance.viewController = handlerFlash;
		handlerFlash.stateSet(ViewController.STATE_LOGO_ISP);
		setContentView(mainView);
	}

	// 检查版本，需要时更新，然后读取游戏配置
	private void update() {
		// getConfigCfgInfo runs after any update so it reads the files that the update may have
		// replaced.
		if (Utils.compVersion()) {
			mUpdate.update();
		}
		Utils.getConfigCfgInfo();
	}

	public void checkAndUpdate() {
		update();
		handlerFlash.sendEmptyMessage(ViewController.STATE_MENU);
	}

	public void initWebView() {
		// DroidGap's init creates appView, so the bridge registration and addView below must
		// follow it.
		init(new IfreeWebViewClient(this));
		nativeCall = new NativeCall(this);
		nativeCall.registerJavascriptObject(appView);
		// 游戏在 logo 之上，text_progress 之下
		((ViewGroup) mainView).addView(appView, 1);
		loadUrl(GAME_URL);
	}

	public void updateAndRestart() {
		update();
		// update() runs on the calling thread; only the page load is posted to the handler made
		// with the activity, since WebView calls belong on the UI thread.
		handler.post(new Runnable() {
			public void run() {
				loadUrl(GAME_URL);
			}
		});
	}

	public WebView getWebView() {
		return appView;
	}

	public Context getContext() {
		return this;
	}

	public void exitGame() {
		finish();
	}

	public void hideLoading() {
		// Views may be touched only on the UI thread, so the hide is posted there from whatever
		// thread calls this.
		runOnUiThread(new Runnable() {
			public void run() {
				findViewById(R.id.text_progress).setVisibility(View.GONE);
			}
		});
	}
}
