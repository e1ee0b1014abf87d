/*
 * Bridges the page's JavaScript and native Android features. Page script calls methods on the
 * object registered as "droid" to record payment details, the current user and view, to exit, or
 * to load client files. Native actions such as signing, browsing, contact picking and payment then
 * read those recorded fields and the "&"-separated params string set through setParams. Results go
 * back to the page as javascript: URLs loaded on the web view that NativeCallImpl supplies, and
 * NativeCallImpl also supplies the Context.
 */
package com.valvoro.webgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.Toast;

import com.galberix.R;
import com.tapjoy.TapjoyConnect;

import java.security.MessageDigest;

public class NativeCall {
	public static final String LOG_TAG = "NativeCall";
	/**
	 * The payment fields start empty and are filled only by setPayment from the page; payment()
	 * will not open the pay page until payment_user is non-empty.
	 */
	protected String payment_user = "";
	protected String payment_gross = "";
	protected String payment_refercode = "";
	/**
	 * The three-argument setPayment leaves this field alone, so it keeps "paypal" or whatever the
	 * last four-argument call set.
	 */
	protected String payment_channel = "paypal";

	/**
	 * Stays null until setParams is called; payment() splits it directly, so it must be set before
	 * payment runs.
	 */
	protected String params = null;
	protected String currentUser = "";
	protected String currentView = "";

	protected NativeCallImpl mNativeCallImpl;

	public interface NativeCallImpl {
		WebView getWebView();

		Context getContext();

		void exitGame();

		void hideLoading();
	}

	public NativeCall(NativeCallImpl nativecall) {
		mNativeCallImpl = nativecall;
	}

	/**
	 * Returns the lowercase hex MD5 of the string's bytes in the platform default charset. Each
	 * byte is padded to two digits, so 0x0a becomes "0a". Any exception yields an empty string.
	 */
	public String md5(String str) {
		byte[] digest = null;
		String md5str = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			digest = md.digest();
			StringBuffer sb = new StringBuffer();
			for (byte b : digest) {
				int i = b & 0xFF;
				if (Integer.toHexString(i).length() == 1)
					sb.append("0");
				sb.append(Integer.toHexString(i));
			}
			md5str = sb.toString();
		} catch (Exception exception) {
		}
		return md5str;
	}

	/**
	 * Expects params in the form funcname&account[&password[&referer[&email]]]. With fewer than
	 * two parts, or with no params or no web view, it shows the invalid-parameter message instead.
	 */
	public void makesign() {
		WebView webView = this.mNativeCallImpl.getWebView();
		if (this.params != null && webView != null) {
			String[] paramarray = this.params.split("&");
			if (paramarray.length >= 2) {
				String funcname = paramarray[0];
				String account = paramarray[1];
				String password = "";
				if (paramarray.length > 2)
					password = paramarray[2];
				String referer = "";
				if (paramarray.length > 3)
					referer = paramarray[3];
				String email = "";
				if (paramarray.length > 4)
					email = paramarray[4];

				String deviceUDID = Utils.getDeviceId(this.mNativeCallImpl.getContext());
				// The fields are joined in a fixed order: device id, account, password, email,
				// referer, then the salt. Email comes before referer, which is the reverse of
				// their order in params. Missing fields are joined as empty strings.
				String authTxt = deviceUDID + "," + account + "," + password + ","
						+ email + "," + referer + ","
						+ "YOUR_SIGN_SALT";
				String sign = this.md5(authTxt);
				// The signature goes back by calling the named function: params "cb&bob" produce
				// cb('<hash>');.
				String script = funcname + "('" + sign + "');";

				webView.loadUrl("javascript:" + script);
				return;
			}
		}

		if (webView != null)
			webView.loadUrl("javascript:showInfo('"
				+ this.mNativeCallImpl.getContext().getString(
						R.string.invalid_parameter) + "');");
	}

	public void tapjoy() {
		TapjoyConnect.getTapjoyConnectInstance().setUserID("," + currentUser);
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}

	public void brow() {
		Intent intent = new Intent();
		intent.setClass(this.mNativeCallImpl.getContext(), BrowActivity.class);
		intent.putExtra("PARAMS", this.params);
		this.mNativeCallImpl.getContext().startActivity(intent);
	}

	/**
	 * Same as brow(), but passes the given URL to BrowActivity in place of params.
	 */
	public void brow(String url) {
		Intent intent = new Intent();
		intent.setClass(this.mNativeCallImpl.getContext(), BrowActivity.class);
		intent.putExtra("PARAMS", url);
		this.mNativeCallImpl.getContext().startActivity(intent);
	}

	public void link() {
		Toast.makeText(this.mNativeCallImpl.getContext(),
				"NOT Supported in Current Version", Toast.LENGTH_SHORT).show();
	}

	public void address() {
		// Opens the contact picker with request code 3; the Context must be an Activity for this
		// cast to succeed.
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		((Activity) this.mNativeCallImpl.getContext()).startActivityForResult(
				intent, 3);
	}

	public void openfeint() {
	}

	public void sysupdate() {
		Toast.makeText(this.mNativeCallImpl.getContext(),
				"NOT Supported in Current Version", Toast.LENGTH_SHORT).show();
	}

	public void resetbadge() {
	}

	public void payment() {
		String[] paramarray = params.split("&");
		// The pay page opens only when the first params part is non-empty, a user has been
		// recorded and a refer code exists. hideLoading runs in every case.
		if (paramarray[0].length() > 0 && !"".equals(payment_user)) {
			if (payment_refercode.length() > 0) {
				Intent intent = new Intent();
				intent.setClass(this.mNativeCallImpl.getContext(),
						BrowActivity.class);
				// For example, refer code "R1" and params "42&x" give SERVER_VALUE + channel +
				// "/pay.php?r=R1&t=42&_l=" + LANGUAGE, started with request code 4.
				intent.putExtra(
						"PARAMS",
						Constance.SERVER_VALUE
								+ payment_channel
								+ "/pay.php?r="
								+ payment_refercode
								+ "&t="
								+ paramarray[0]+"&_l="+Constance.LANGUAGE);

				((Activity) this.mNativeCallImpl.getContext())
						.startActivityForResult(intent, 4);
			}
			mNativeCallImpl.hideLoading();
		} else {
			mNativeCallImpl.hideLoading();
		}

	}

	/**
	 * Exposes the anonymous object to page script under the name "droid". Its setters write this
	 * NativeCall's fields, which the native actions later read.
	 */
	public void registerJavascriptObject(WebView wv) {
		wv.addJavascriptInterface(new Object() {

			public void setPayment(String user, String price, String refercode,
					String channel) {
				payment_user = user;
				payment_gross = price;
				payment_refercode = refercode;
				payment_channel = channel;
			}

			public void setPayment(String user, String price, String refercode) {
				payment_user = user;
				payment_gross = price;
				payment_refercode = refercode;
			}

			public void setCurrentView(String view) {
				currentView = view;
			}

			public void exit() {
				mNativeCallImpl.exitGame();
			}

			public void setUser(String username) {
				currentUser = username;
			}

			public String getClientCode() {
				return "qq";
			}

			public String nativeLoadFile(String filename) {
				String res;

				// boot.js is built in memory from constants, setting window._l and window._p, and
				// is not read from disk.
				if (filename.equals("data/boot.js")) {
					res = "window._l=" + Constance.LANGUAGE + ";" + "window._p="+Constance.PRODUCT+";";
				} else if (filename.equals("sub.html")) {
					// sub.html is returned as stored; every other file is Base64-decoded and run
					// through Security.init.
					res = Utils.readFileData("/data/data/com.galberix/files/client//" + filename);
				} else {
					byte[] js_data = null;
					try {
						byte[] data = Base64.decode(Utils.readFileData("/data/data/com.galberix/files/client//" + filename), Base64.DEFAULT);
						js_data = Security.init(data);
					} catch (Exception e) {
						// On any read or decode failure the page is shown a message and null is
						// returned.
						mNativeCallImpl.getWebView().loadUrl(
								"javascript:showInfo(' load file failed. ');");
					}

					res = js_data == null ? null : new String(js_data);
				}

				return res;
			}
		}, "droid");
	}

	public void setParams(String pm) {
		params = pm;
	}

}
