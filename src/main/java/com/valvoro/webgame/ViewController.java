/*
 * Drives the startup screens as a state machine on a Handler. Each message's what value picks a
 * stage. The logo is shown first; next, a worker thread fetches the server URL and restores the
 * base client if needed; then progress is shown while the update check runs; the last stage builds
 * the web view. Stages advance by sending the next state to the activity's handlerFlash, and the
 * slow stages run on new threads so the handler's thread is not blocked.
 */
package com.valvoro.webgame;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galberix.R;

public class ViewController extends Handler {
	public static final int STATE_LOGO_ISP = 0;
	public static final int STATE_LOGO_ICP = 1;
	public static final int STATE_UPDATE = 2;
	public static final int STATE_MENU = 3;
	public static final int STATE_UPDATE_RESTART = 4;

	GameActivity mActivity = null;

	public ViewController(GameActivity activity) {
		mActivity = activity;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Unknown what values are ignored.
		switch (msg.what) {
		case STATE_LOGO_ISP:
			stateSet(STATE_LOGO_ISP);
			break;
		case STATE_LOGO_ICP:
			stateSet(STATE_LOGO_ICP);
			break;
		case STATE_UPDATE:
			stateSet(STATE_UPDATE);
			break;
		case STATE_MENU:
			stateSet(STATE_MENU);
			break;
		case STATE_UPDATE_RESTART:
			stateSet(STATE_UPDATE_RESTART);
			break;
		}
	}

	public void stateSet(int stateID) {
		switch (stateID) {
		case STATE_LOGO_ISP:
			// The inflated layout is stored on the activity, and the logo is looked up 1200 ms
			// later through the activity's handler.
			mActivity.mainView = LayoutInflater.from(mActivity).inflate(R.layout.main, null);
			mActivity.handler.postDelayed(new Runnable() {
				public void run() {
					View logo = mActivity.findViewById(R.id.linearlayout_logo);
					if (logo != null) {
						logo.setVisibility(View.VISIBLE);
					}
					Message msg = new Message();
					msg.what = STATE_LOGO_ICP;
					// Moves on to STATE_LOGO_ICP even when the logo view is not found.
					mActivity.handlerFlash.sendMessage(msg);
				}
			}, 1200);
			break;
		case STATE_LOGO_ICP:
			new Thread(new Runnable() {
				public void run() {
					Utils.getServerURL(mActivity);
					// The copy finishes before STATE_UPDATE is sent, so the update check always
					// starts from a base client when the local version file was missing or older
					// than the bundled one.
					if(mActivity.mUpdate.isClear("/data/data/com.galberix/files/client/filesign.dz")){
						Utils.copyBaseVersion(mActivity, "/data/data/com.galberix/files/client/", "client");
					}
					Message msg = new Message();
					msg.what = STATE_UPDATE;
					mActivity.handlerFlash.sendMessage(msg);
				}
			}).start();
			break;
		case STATE_UPDATE:
			TextView tText = (TextView) mActivity.findViewById(R.id.text_progress);
			if (tText != null) {
				// Progress text is made visible on the handler's thread before checkAndUpdate runs
				// on the worker thread.
				tText.setVisibility(View.VISIBLE);
			}
			new Thread(new Runnable() {
				public void run() {
					mActivity.checkAndUpdate();
				}
			}).start();
			break;
		case STATE_MENU:
			// Runs directly on the handler's thread, unlike the stages around it.
			mActivity.initWebView();
			break;
		case STATE_UPDATE_RESTART:
			new Thread(new Runnable() {
				public void run() {
					mActivity.updateAndRestart();					
				}
			}).start();			
			break;
		}
	}
}
