/*
 * Receives calls from JavaScript as a Cordova plugin. execute matches the action name and calls
 * the method of the same name. Most methods send their answer back by loading a "javascript:" URL
 * in the web view, not through the returned PluginResult. greeInit must run before greeLogin or
 * greeLogout, because it stores the callback name they call. The payment and widget actions go
 * through GameActivity's static members, so that activity must already exist.
 */
package com.valvoro.phonegapplugin;

import android.os.Message;
import android.webkit.WebView;

import com.galberix.GameActivity;
import com.galberix.GreeApplication;
import com.galberix.R;
import com.valvoro.webgame.Constance;
import com.valvoro.webgame.Utils;
import com.valvoro.webgame.ViewController;

import net.gree.asdk.api.GreePlatform;
import net.gree.asdk.api.GreeUser;
import net.gree.asdk.api.auth.Authorizer;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;

public class Shell extends Plugin {
	/**
	 * Set by greeInit; greeLogin and greeLogout read it at call time, so it is null if greeInit
	 * was not called.
	 */
	public String callback;
	/**
	 * Overwritten by every execute call; refreshMemInfo answers to the latest one.
	 */
	public String callbackId;
	public void runEncryptFile(String filename, String callbackMethod, String isFileType) {
		String fun = null;
		// A non-numeric isFileType throws NumberFormatException, which execute does not catch.
		if (Integer.parseInt(isFileType) == 1)
		{
			fun = Utils.getEncodeFileContent(filename);
		} 
		else
		{
			String baseDir = "/data/data/com.galberix/files/client/etc/";
			// Accepts a name only if it resolves inside baseDir; "x/a.js" passes, while "../a.js"
			// and null are rejected.
			if (isInsideFolder(baseDir, filename)) {
				fun = Utils.readFileData(baseDir + filename);
			}
		}
		if (fun != null) {
			// Keeps text up to and including the last ';'; content with no ';' becomes an empty
			// string, so only the callback call does anything.
			fun = (fun.substring(0, fun.lastIndexOf(";") + 1));
			webView.loadUrl("javascript:" + fun);
			webView.loadUrl("javascript:" + callbackMethod + "('" + filename + "');");
		}
	}
	
	private static boolean isInsideFolder(String baseDir, String name)
	{
		if (name == null) {
			return false;
		}
		try {
			String basePath = new File(baseDir).getCanonicalPath();
			String path = new File(baseDir, name).getCanonicalPath();
			// The trailing separator rejects baseDir itself, and it rejects a sibling such as
			// ".../etc2", which would otherwise match the prefix ".../etc".
			return path.startsWith(basePath + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside the folder.
			return false;
		}
	}
	
	public void showInfo(String info)
	{
		// A null info becomes the text null, because escapeJs returns null and string
		// concatenation prints it.
		webView.loadUrl("javascript:showInfo('" + escapeJs(info) + "');");
	}
	
	public void resetBadge()
	{
	}
	
	public void makeSign(String funname, String netName , String sid , String openId , String installid)
	{
		// Fields are joined in this order: hashed device id, netName, sid, installid, openId,
		// signText. This is not the parameter order; the joined text is trimmed, hashed again and
		// lowercased.
		String temp = MD5.getMD5(Utils.getDeviceId(GameActivity.activity)) + "," + netName + ","
				+ sid + "," + installid + "," + openId + "," + Constance.signText;
		String sign = MD5.getMD5(temp.trim());
		sign = sign.toLowerCase();
		webView.loadUrl("javascript:" + funname + "('" + sign + "');");
	}
	
	public void makeNetKey()
	{
		
	}
	
	public void browUrl()
	{
		
	}
	
	public void address()
	{
		
	}
	
	public void link()
	{
		
	}
	
	public void userPayment(String itemId)
	{
		// Has the same effect as the greepayment action in execute.
		GameActivity.greepayment(itemId);
	}
	
	public void openfeint()
	{
		
	}
	
	public void startUpdate()
	{
		if (Constance.viewController != null) {
			// After 100 ms, asks the view controller to restart; it does nothing if no controller
			// is set. reLoadGame does exactly the same.
			Constance.viewController.postDelayed(new Runnable() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = ViewController.STATE_UPDATE_RESTART;
					Constance.viewController.sendMessage(message);
				}}, 
			100);
		}
	}
	
	public void reLoadGame()
	{
		if (Constance.viewController != null)
		{
			Constance.viewController.postDelayed(new Runnable() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = ViewController.STATE_UPDATE_RESTART;
					Constance.viewController.sendMessage(message);
				}}, 
			100);
		}
	}
	
	public void openTapjoy()
	{
		
	}
	
	public void qqLogin()
	{
		
	}
	
	public void closeBrowerView()
	{
		
	}
	
	public void refreshMemInfo(String uri)
	{
		PluginResult result = new PluginResult(PluginResult.Status.OK, uri);
		// Answers through Cordova with the callback id saved by execute, not through the web view.
		this.success(result, this.callbackId);
	}
	
	public void greeInit(String callbackMethod)
	{
		// Calls the platform initializer a second time, with the context that GreeApplication
		// saved.
		GreePlatform.initialize(GreeApplication.appCtx, R.xml.gree_platform_configuration, null);
		callback = callbackMethod;
	}
	
	// 转义JavaScript单引号字符串中的特殊字符
	private static String escapeJs(String value)
	{
		if (value == null) {
			return null;
		}
		// Backslashes are escaped first so that the backslashes added before quotes are not
		// doubled; "it's" becomes "it\'s" and "a\b" becomes "a\\b".
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	public void greeLogin()
	{
				
		final WebView wv= this.webView;
		// The webView and callback values are copied into final locals so the listener can use
		// them; a later greeInit does not change a pending authorization.
		final String callbackMethod = callback;
		
		// Both branches call the callback with status 0, uid, escaped nickname, token and token
		// secret. Only the authorize path also stores the uid in Constance.greeUserId. Cancel or
		// error sends nothing.
		if (!Authorizer.isAuthorized()) {
			Authorizer.authorize(GameActivity.activity, new Authorizer.AuthorizeListener() {
				@Override
				public void onAuthorized() {
					GreeUser greeUser = GreePlatform.getLocalUser();
					String uid = greeUser.getId();
					Constance.greeUserId = uid;
					String nickName = greeUser.getNickname();
					String token = Authorizer.getOAuthAccessToken();
					String tokenSecret = Authorizer.getOAuthAccessTokenSecret();
					wv.loadUrl("javascript:"+callbackMethod+"(0,'"+uid+"','"+escapeJs(nickName)+"','"+token+"','"+tokenSecret+"');");
				}
	
				@Override
				public void onCancel() {
					
				}
	
				@Override
				public void onError() {
				}
			});
		} else {
			GreeUser greeUser = GreePlatform.getLocalUser();
			String uid = greeUser.getId();
			String nickName = greeUser.getNickname();
			String token = Authorizer.getOAuthAccessToken();
			String tokenSecret = Authorizer.getOAuthAccessTokenSecret();
			wv.loadUrl("javascript:"+callbackMethod+"(0,'"+uid+"','"+escapeJs(nickName)+"','"+token+"','"+tokenSecret+"');");
		}
	}
	
	public void greeLogout()
	{
		final String callbackMethod = callback;
		final WebView wv= this.webView;
		
		// Only a finished logout calls back, with status 1; every other listener ignores its
		// event.
		Authorizer.logout(GameActivity.activity,
				new Authorizer.LogoutListener() {
					@Override
					public void onLogout() {
						wv.loadUrl("javascript:"+callbackMethod+"(1);");
					}

					@Override
					public void onCancel() {
						// do nothing
					}

					@Override
					public void onError() {
						// do nothing
					}

				},
				new Authorizer.AuthorizeListener() {
					@Override
					public void onAuthorized() {
					}

					@Override
					public void onCancel() {
						// do nothing
					}

					@Override
					public void onError() {
						// do nothing
					}
				}, new Authorizer.UpdatedLocalUserListener() {

					@Override
					public void onUpdateLocalUser() {
						// do nothing
					}

				});
	}

	public void setDroidShop(String greeShop)
	{
		// greepayment reads this later, so it must be set before any purchase.
		Constance.greeShop = greeShop;
	}
	
	public void quitGame()
	{
	    // 结束当前进程
	    System.exit(0);
	}
	
	public void greeShowWidget(int widgetStatus)
	{
		// Status 0 sends what 2 (hide) and 1 sends what 1 (show); other values are ignored.
		if(widgetStatus==0)
		{
			Message msg = new Message();
			msg.what=2;
			GameActivity.mHandler.sendMessage(msg);
		}
		if(widgetStatus==1)
		{
			Message msg = new Message();
			msg.what=1;
			GameActivity.mHandler.sendMessage(msg);
		}
	}
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		// Each action is checked on its own, and an unknown action still returns OK with an empty
		// string.
		PluginResult.Status status = PluginResult.Status.OK;
	    String result = "";
	    this.callbackId = callbackId;
	    try {
		    if (action.equals("runEncryptFile")) {
		    	String filename = data.getString(0);
		    	String callback = data.getString(1);
		    	String isFileType = data.getString(2);
		    	this.runEncryptFile(filename, callback, isFileType);
		    }
		    
		    if(action.equals("showInfo")){
		    	String info = data.getString(0);
		    	this.showInfo(info);
		    }
		    
		    if (action.equals("resetBadge")) {
		    	this.resetBadge();
		    }
		    
		    if (action.equals("makeSign")) {
		    	String funname = data.getString(0);
		    	String netName = data.getString(1);
		    	String sid = data.getString(2);
		    	String openId = data.getString(3);
		    	String installid =data.getString(4);
		    	this.makeSign(funname, netName, sid, openId, installid);
		    }
		    
		    if (action.equals("makeNetKey")) {
		    	this.makeNetKey();
		    }
		    
		    if (action.equals("browUrl")) {
		    	this.browUrl();
		    }
		    
		    if (action.equals("address")) {
		    	this.address();
		    }
		    
		    if (action.equals("link")) {
		    	this.link();
		    }
		    
		    if (action.equals("userPayment")) {
		    	String itemId = data.getString(0);
		    	this.userPayment(itemId);
		    }
		    
		    if(action.equals("openfeint")){
		    	this.openfeint();
		    }
		    
		    if (action.equals("startUpdate")) {
		    	this.startUpdate();
		    }
		    
		    if (action.equals("reLoadGame")) {
		    	this.reLoadGame();
		    }
		    
		    if (action.equals("openTapjoy")) {
		    	this.openTapjoy();
		    }
		    
		    if (action.equals("qqLogin")) {
		    	this.qqLogin();
		    }
		    
		    if (action.equals("closeBrowerView")) {
		    	this.closeBrowerView();
		    }
		    
		    if (action.equals("refreshMemInfo")) {
		    	String jsonStr = "test refreshMemInfo";
		    	this.refreshMemInfo(jsonStr);
		    }
		    
		    if (action.equals("greeInit")) {
		    	String callback = data.getString(0);
		    	this.greeInit(callback);
		    }
		    
		    if (action.equals("greeLogin")) {
		    	this.greeLogin();
		    }
		    
		    if (action.equals("greeLogout")) {
		    	this.greeLogout();
		    }
		     
		    if (action.equals("greepayment")) {
		    	String itemId = data.getString(0);
		    	GameActivity.greepayment(itemId);
		    }
		    
		    if (action.equals("setDroidShop")) {
		    	String greeShop = data.getString(0);
		    	this.setDroidShop(greeShop);
		    }
		    
		    if (action.equals("droidQuitGame")) {
		    	this.quitGame();
		    }
		    
		    if (action.equals("greeShowWidget")) {
		    	int widgetStatus = data.getInt(0);
		    	this.greeShowWidget(widgetStatus);
		    }
		    
	    	return new PluginResult(status, result);
	    } catch (JSONException e) {
	        // A missing or wrongly typed argument stops the dispatch at that point and returns
	        // JSON_EXCEPTION.
	        return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
	    }
	}

}
